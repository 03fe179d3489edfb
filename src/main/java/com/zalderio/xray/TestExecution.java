/*
 * Finds or creates the test execution issue that results are tied to, and reads fields back from
 * existing issues. Fields are looked up by display name: getCustomFieldId searches the server's
 * field list for the matching id, then the issue JSON is fetched and that id is read from its
 * fields. createNew fills the metadata template, POSTs it through the proxied client and takes the
 * new key from the reply. A flag in the properties decides whether a new issue is created or a
 * configured key is used.
 */
package com.zalderio.xray;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalderio.config.PropertiesHandler;
import com.zalderio.rest.RestHelper;
import com.zalderio.utils.JsonHelper;
import com.zalderio.utils.LogXray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TestExecution {
	
	
	
	
	
	  public TestExecution()
	  {
		  
	  }
	  /**
	   * With creation enabled, getExecKey creates an issue with a fixed summary and description;
	   * otherwise the configured key is used. Only the key is set, and creating the
	   * ObjTestExecution clears every other shared field to empty.
	   */
	  public static ObjTestExecution getTestExecution()
	  {
		  ObjTestExecution result = new ObjTestExecution();
		  boolean create = PropertiesHandler.isCreateNewTestExecutionEnabled();
		  if(create)
		  {
			  result.setTestExecutionKey(getExecKey("Aut. Test Execution", "This Test Execution Issue was created automatically by XrayTools."));
		  }
		  else
		  {
			  // Prints to standard output, not through the logger, and adds no line break.
			  System.out.print("test execution key=" + PropertiesHandler.getXrayTestExecutionKey());
			  result.setTestExecutionKey(PropertiesHandler.getXrayTestExecutionKey());
			  System.out.print("result=" + result.getTestExecutionKey());

		  }
		  return result;
		  
	  }
	  
	  /**
	   * Each field lookup makes two service calls, one for the field list and one for the issue,
	   * so this method makes four. A field that cannot be found leaves its value as the empty
	   * string.
	   */
	  public static ObjTestExecution getTestExecution(String testExecKey)
	  {
		  ObjTestExecution te = new ObjTestExecution();
		  te.setTestExecutionKey(testExecKey);
		  String testEnvValue = getCustomFieldValue(testExecKey, XRAY_CONFIG.TEST_EXECUTION_CUSTOM_FIELD_TEST_ENVIRONMENTS);
		  te.setTestEnvironment(testEnvValue);
		  
		  String testComponentValue = getComponentFieldValue(testExecKey, XRAY_CONFIG.TEST_EXECUTION_CUSTOM_FIELD_TEST_COMPONENTS);
		  te.setTestComponent(testComponentValue);
		  return te;
		  
	  }
	  
	  /**
	   * Return the first text of a list-valued field of the issue
	   * example:
	     "customfield_11515":[
	         "IT"
	     ],
	   * @param testExecKey
	   * @param customFieldName
	   * @return
	   */
	  public static String getCustomFieldValue(String testExecKey, String customFieldName)
	  {
		  String result = "";

		  String customFieldId = getCustomFieldId(customFieldName);
		  String strNode = Xray.getJsonByServiceUrl("/rest/api/latest/issue/" + testExecKey);
		  JsonNode node = JsonHelper.convertStringToJsonNode(strNode);
		  if(node.has("fields"))
		  {
			JsonNode nodeFields = node.get("fields");
			if(nodeFields.has(customFieldId))
			{
				// toString gives the field's JSON text, for example ["IT"], which is then parsed
				// as a list and reduced to its first element.
				result = getTextFromJsonListValue(nodeFields.get(customFieldId).toString());
				LogXray.info(customFieldName + ": " + result);
		  	}
		  }
		  return result;
	  }
	  
	  /**
	   * Return the "name" of the single object held in a list-valued field of the issue
	   * @param testExecKey
	   * @param customFieldName
	   * @return
	   */
	  public static String getComponentFieldValue(String testExecKey, String customFieldName)
	  {
		  String result = "";

		  String customFieldId = getCustomFieldId(customFieldName);
		  
		  String strNode = Xray.getJsonByServiceUrl("/rest/api/latest/issue/" + testExecKey);
		  JsonNode node = JsonHelper.convertStringToJsonNode(strNode);
		  LogXray.info(node.toString());
		  
		    if(node.has("fields"))
		    {
			JsonNode nodeFields = node.get("fields");
			if(nodeFields.has(customFieldId))
			{
				// Example: [{"id":"10","name":"Core"}] loses its brackets, parses as one object
				// and yields Core.
				String fieldValue = nodeFields.get(customFieldId).toString();
				// strip the surrounding list brackets to get the object
				String strNodeComponent = fieldValue.substring(1, fieldValue.length() - 1);
                JsonNode nodeComponent = JsonHelper.convertStringToJsonNode(strNodeComponent);
                if(nodeComponent.has("name"))
                {
            	    // textValue returns null when name is not a JSON string, so in that case the
            	    // result is null rather than empty.
            	    result = nodeComponent.get("name").textValue();
                }
				LogXray.info(customFieldName + ": " + result);
		  	}
		  }
		  return result;
	  }
	  
	  /**
	   * return text from json value
	   * from: ["IT"]
	   * to: IT
	   * @param source
	   * @return
	   */
	  public static String getTextFromJsonListValue(String source)
	  {
		  // A parse failure is printed and the empty string is returned.
		  String result = "";
		  try {
			// With a raw List, elements can be numbers or maps; an empty list leaves the result "".
			List<String> list = new ObjectMapper().readValue(source, List.class);
		    if (!list.isEmpty())
		    {
		    	result = list.get(0).toString();
		    }

		  } catch (JsonParseException e) {
			e.printStackTrace();
		  } catch (JsonMappingException e) {
			e.printStackTrace();
		  } catch (IOException e) {
			e.printStackTrace();
		  }
		  return result;
	  }
	  
	  /**
	   * Get Test Execution Key
	   * @param issueSummary
	   * @param issueDescription
	   */
	  public static String getExecKey(String issueSummary, String issueDescription)
	  {
		  String result = "";
		  
		  // Reads the creation flag again, so the choice follows the properties at call time: a
		  // new issue when the flag is on, the configured key when it is off.
		  boolean create = PropertiesHandler.isCreateNewTestExecutionEnabled();
		  if(create)
		  {
			  result =  createNew(issueSummary,issueDescription);
		  }
		  else
		  {
			  result = PropertiesHandler.getXrayTestExecutionKey();
		  }
		  
		  return result;
	  }
	  
	  public static String createNew(String issueSummary, String issueDescription)
		{
			String testExecKey = "";

			String host = PropertiesHandler.getJiraHost();
			// Each replace swaps every occurrence of its token. With project key ABC and summary
			// S, the body gets key ABC, summary S, the given description and the issue type Test
			// Execution.
			String jiraIssueMetadata = Templates.JIRA_ISSUE_METADATA.replace(XRAY_CONFIG.PLACEHOLDER_ISSUE_METADATA_PROJECT_KEY, PropertiesHandler.getXrayProjectKey()).replace(XRAY_CONFIG.PLACEHOLDER_ISSUE_METADATA_SUMMARY, issueSummary).replace(XRAY_CONFIG.PLACEHOLDER_ISSUE_METADATA_DESCRIPTION, issueDescription).replace(XRAY_CONFIG.PLACEHOLDER_ISSUE_METADATA_ISSUE_TYPE_NAME, XRAY_CONFIG.ISSUE_METADATA_ISSUE_TYPE_NAME_TEST_EXECUTION);
			LogXray.info(jiraIssueMetadata);
			String url = host + "/rest/api/2/issue/";
			
			HttpPost requestPost = RestHelper.getRequestPOST(url);
			StringEntity params = null;

			try {
				// The constructor without a charset encodes the text as ISO-8859-1. If it throws,
				// params stays null and the request below is sent with no body.
				params = new StringEntity(jiraIssueMetadata);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		    // Set on the request itself, because the client adds the entity's own text/plain type
		    // only when no Content-Type header is present.
		    requestPost.setHeader("Content-type", "application/json");
		    requestPost.setEntity(params);
		    HttpClient clientPost = RestHelper.getHttpClient();
		    // Logs the request before sending it; a StringEntity is repeatable, so logging its
		    // body does not use it up.
		    RestHelper.printPostRequest(requestPost);

			try {
				HttpResponse response = clientPost.execute(requestPost);
				String responseContent = RestHelper.getResponseContent(response);
				// An IOException leaves the returned key empty.
				testExecKey = getTestExecutionKeyFromResponse(responseContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		    return testExecKey;
		}
	  
	  public static void addTestPlanToTestExecution(String testPlanId, String testExecutionId)
		{
			String host = PropertiesHandler.getJiraHost();
			// Only the issue id token is replaced in the body; the test plan id goes into the URL
			// path instead.
			String xrayIssueToAdd = Templates.JIRA_ISSUE_DATA_TO_ADD.replace(XRAY_CONFIG.PLACEHOLDER_ISSUE_ID, testExecutionId);
			LogXray.info(xrayIssueToAdd);
			String url = host + "/rest/raven/1.0/api/testplan/" + testPlanId + "/testexecution";
			HttpPost requestPost = RestHelper.getRequestPOST(url);
			StringEntity params = null;

			try {
				params = new StringEntity(xrayIssueToAdd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		    requestPost.setHeader("Content-type", "application/json");
		    requestPost.setEntity(params);
		    HttpClient clientPost = RestHelper.getHttpClient();
		    RestHelper.printPostRequest(requestPost);

			try {
				// The reply is only logged and the method returns nothing, so a failed link
				// appears only in the log.
				HttpResponse response = clientPost.execute(requestPost);
				String responseContent = RestHelper.getResponseContent(response);
				LogXray.info(responseContent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	  
	  public static void getCreateIssueMetadata()
	  {
		  // The returned JSON is discarded.
		  Xray.getJsonByServiceUrl("/rest/api/2/issue/createmeta");
	  }
	  /**
	   * Return custom Field Id based on its name
	   * @param fieldName
	   * @return
	   */
	  public static String getCustomFieldId(String fieldName)
	  {
		  String value = "";
		  // Fetches every field definition. JsonHelper turns the array text into strings, and the
		  // loop below parses each one as a field object.
		  String strNode = Xray.getJsonByServiceUrl("/rest/api/2/field");
		  String[] strFieldsArray = JsonHelper.getArrayFromXrayJsonString(strNode, "}, {", "},_,_,{");
			for(String elementIssues:strFieldsArray)
			{
				//Getting every field from the Array of fields
				JsonNode nodeIssues = JsonHelper.convertStringToJsonNode(elementIssues);
				if(nodeIssues != null)
				{
					if(nodeIssues.has("name"))
					{
						// Matches by substring, and the first hit in list order wins: searching
						// for "Environments" returns the id of the first field whose name contains
						// it. A name with no match returns the empty string.
						if(nodeIssues.get("name").textValue().contains(fieldName))
						{
							if(nodeIssues.has("id"))
							{
								value = nodeIssues.get("id").textValue();
								// Stops at the first matching field that has an id; a match
								// without an id lets the search continue.
								break;
							}
						}
						
					}  					
				}
			}
			return value;  
	  }
	  
		/**
		 * Test Execution Key from the issue creation response
		 * @param responseContent
		 * @return
		 */
		private static String getTestExecutionKeyFromResponse(String responseContent)
		{
			String result = "";
			
			JsonNode node = JsonHelper.convertStringToJsonNode(responseContent);
			// A response without "key", such as an error reply, leaves the key empty.
			if (node != null && node.has("key"))
			{
				result = node.get("key").asText();
			}
			else
			{
				LogXray.error("No issue key in the response: " + responseContent);
			}
			LogXray.info("Key: " + result);
			
			return result;
		}

}
