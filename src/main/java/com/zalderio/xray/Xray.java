package com.zalderio.xray;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.zalderio.config.PropertiesHandler;
import com.zalderio.rest.RestHelper;
import com.zalderio.utils.JsonHelper;
import com.zalderio.utils.LogXray;
import com.zalderio.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Static helpers for Jira and Xray REST calls, feature-file export and coverage counting. Network
 * failures are printed, not thrown, except in sendRequestToGetResultForSingleTest.
 */
public class Xray {
	

	/**
	 * Runs only when test export is switched on in the properties.
	 */
	public static void exportCucumberTestsFromXray() {
		if (PropertiesHandler.isXrayTools_ExportingTestActivated()) {
			LogXray.info("exporting Xray Test issues ...");
			Xray.exportAllXrayIssuesWithAutomationFeasibilityYes();
			
		} else {
			LogXray.info("Exporting Xray Test issues is deactivated!");
		}		
	}
	
	
	/**
	 * Posting is skipped entirely when saving results is switched off.
	 */
	public static void writeResultsForSingleTest(String testExecId, String testKey, String testResult, String startTime, String finishTime) {	
		if (PropertiesHandler.isSavingResultsXrayActivated()) {
			LogXray.info("saving results to Xray ...");
			sendRequestWritingResultForSingleTest(testExecId, testKey, testResult, startTime, finishTime);
		} else {
			LogXray.info("Saving results to Xray is deactivated!");
		}	
	}
	

	/**
	 * Get single test result
	 * @param testKey
	 * @param testExecId
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public static void getResultsForSingleTest(String testKey, String testExecId) throws ClientProtocolException, IOException {
		// The callee only logs the response; nothing is returned.
		sendRequestToGetResultForSingleTest(testKey, testExecId);		
	}

	
	/**
	 * Get all Xray issues with automation feasibility=yes
	 */
	public static void exportAllXrayIssuesWithAutomationFeasibilityYes() {
	    // The path is relative because getIssuesWithFilter prefixes the Jira host. The JQL is
	    // project = KEY AND "Automation Feasibility" = "yes".
	    String url = "/rest/raven/1.0/api/test?jql=project%20=%20_project_key_%20AND%20%22Automation%20Feasibility%22%20%3D%20%22yes%22";
	    url = url.replace("_project_key_", PropertiesHandler.getXrayProjectKey());
	    JsonNode jsonAllTests = getIssuesWithFilter(url, true);
	    downloadAllCucumberTests(jsonAllTests);
	}

	
	public static JsonNode getXrayTestPlans(String testKey) {
		JsonNode result = null;
		String host = PropertiesHandler.getJiraHost();
	    // This one is absolute because the request is executed here directly. Returns null when
	    // the request fails.
	    String url = host + "/rest/raven/1.0/api/test/_test_key_/testplans";
	    url = url.replace("_test_key_", testKey);	    
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			HttpResponse response = client.execute(request);
			RestHelper.printRequest(request);
			HttpEntity entity = response.getEntity();

			// Read the contents 
		    String strResponseBody = EntityUtils.toString(entity, "UTF-8");

			LogXray.info("Content: " + strResponseBody);
			String indented = JsonHelper.getIndentedString(strResponseBody);
			System.out.println(indented);
			
		    result = JsonHelper.convertStringToJsonNode(strResponseBody);
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return result;
	}
	
	public static String getTestPlansString(String testKey) {
		String result = "";
		JsonNode node = getXrayTestPlans(testKey);
		// Expects a non-null array node. For plans XR-10 and XR-11 the result is "@XR-10 @XR-11 "
		// with a trailing space; no plans give "".
		for(JsonNode element:node) {
			result += "@" + element.get("key").textValue() + " ";
		}
		LogXray.info("Plans for the test issue " + testKey + " : " + result);
		 
		return result;
	}

	
	public static void sendRequestTeDownloadIssueAttachment(String testId, String strFileName) {
		// Get host name from profile
	    String host = PropertiesHandler.getJiraHost();
	    // The full issue JSON is fetched, so its "fields" object can carry the "attachment" list.
	    String url = host + "/rest/api/2/issue/" + testId;
	    
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			HttpResponse response = client.execute(request);
			RestHelper.printRequest(request);
			HttpEntity entity = response.getEntity();

			// Read the contents 
		    String strResponseBody = EntityUtils.toString(entity, "UTF-8");
			
		    LogXray.info("Content: " + strResponseBody);
		    JsonNode jsonIssue = JsonHelper.convertStringToJsonNode(strResponseBody);
		    downloadIssueAttachment(jsonIssue, strFileName);
		    
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
		
	

	/**
	 * Writing result for a single Test 
	 */
	public static void sendRequestWritingResultForSingleTest(String testExecId, String testKey, String testResult, String startTime, String finishTime) {
		// Get host name from profile
	    String host = PropertiesHandler.getJiraHost();
	    String url = host + "/rest/raven/1.0/api/testrun/" + "?testExecIssueKey=" + testExecId + "&testIssueKey=" + testKey;	    
	    // The placeholders must match the literal ones in getTestResult. "_test_execution_key" has
	    // no trailing underscore. The values are inserted without JSON escaping, so they must not
	    // contain quotes or backslashes.
	    String tempResult = "{\r\n"
	    		+ "    \"testExecutionKey\": \"_test_execution_key\",\r\n"
	    		+ "    \"tests\" : [\r\n"
	    		+ "        {\r\n"
	    		+ "            \"testKey\" : \"_test_key_\",\r\n"
	    		+ "            \"start\" : \"_start_\",\r\n"
	    		+ "            \"finish\" : \"_finish_\",\r\n"
	    		+ "            \"comment\" : \"" + (XRAY_CONFIG.TEST_STATUS_PASS.equals(testResult) ? "Successful execution" : "Execution status " + testResult) + "\",\r\n"
	    		+ "            \"status\" : \"_status_\"\r\n"
	    		+ "        }\r\n"
	    		+ "     ]\r\n"
	    		+ "}";
	    
	    String testExecutionResult = getTestResult(tempResult, testExecId, testKey, testResult, startTime, finishTime);
	    
	    // -------- Post Request
	    url = host + "/rest/raven/1.0/import/execution";
		// The result goes to the import endpoint as a JSON execution document.
		HttpPost requestPost = RestHelper.getRequestPOST(url);		
		StringEntity params = null;
		try {
			params = new StringEntity(testExecutionResult);
			} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An explicit Content-type header on the request takes precedence over the text/plain type
		// that StringEntity gives the entity, so the server reads the body as JSON.
		requestPost.setHeader("Content-type", "application/json");
		requestPost.setEntity(params);
		
	    HttpClient clientPost = RestHelper.getHttpClient();
		RestHelper.printPostRequest(requestPost);
		try {
			HttpResponse response = clientPost.execute(requestPost);
			RestHelper.printResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * get page content by its url
	 * @param url
	 * @return
	 */
	public static String getPageContent(String url) {
		// Stays "" when the request fails.
		String result = "";
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			HttpResponse response = client.execute(request);
			RestHelper.printRequest(request);
			HttpEntity entity = response.getEntity();

			// Read the contents 
		    String strResponseBody = EntityUtils.toString(entity, "UTF-8");

			LogXray.info("Content: " + strResponseBody);
			
			result= strResponseBody;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return result;
	}
	
	
	/**
	 * download the content of the url to a json file in the test data folder
	 * @param url
	 * @param file : file name without extension
	 */
	public static void downloadUrlToFile(String url, String file) {
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			HttpResponse response = client.execute(request);
			RestHelper.printRequest(request);
			HttpEntity entity = response.getEntity();

			// Read the contents
			InputStream is = entity.getContent();

			String filePath = PropertiesHandler.getTestDataFolder()+ "/" + file + ".json";	

			// Both streams are closed, also when reading or writing fails.
			try (is; FileOutputStream fos = new FileOutputStream(new File(filePath))) {
				int inByte;
				// The file is overwritten, not appended, because FileOutputStream is opened without
				// append.
				while((inByte = is.read()) != -1)
				    fos.write(inByte);
			}

			LogXray.info("File downloaded.");
			LogXray.info("From url: " + url);
			LogXray.info("File Path: " + filePath);
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
		
	
	public static String convertInpuStreamToString(InputStream inputStream)
    {
        BufferedInputStream bis = new BufferedInputStream(inputStream);        
        
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        try {
            // Bytes are decoded as UTF-8 only after the whole stream is read, so multi-byte
            // characters are never split. On IOException the result is "".
            for(int result = bis.read(); result != - 1; result = bis.read()) {          
                buf.write(result);
            }
            return buf.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return "";
    }
	

	/**
	 * Replace test ID, Test Key and Test Result to the template result and return testExecutionResult
	 * @param testExecId
	 * @param testKey
	 * @param testExecStatus
	 * @return
	 */
	private static String getTestResult(String resultTemplate, String testExecId, String testKey, String testExecStatus, String startTime, String finishTime) {
		String result = "";
		// An empty template yields an empty result, which would then be posted as an empty body.
		if (!resultTemplate.isEmpty()) {			
			// replace variables in resultTemplate with real values
			result = resultTemplate.replace("_test_execution_key", testExecId);
			result = result.replace("_test_key_", testKey);
			result = result.replace("_status_", testExecStatus);
			result = result.replace("_start_", startTime);
			result = result.replace("_finish_", finishTime);
		} else {
			LogXray.info("Result Template is empry!");
		}		
		return result;
	}
	

	/**
	 * Get single test result
	 * @param testKey
	 * @param testExecId
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public static void sendRequestToGetResultForSingleTest(String testKey, String testExecId) throws ClientProtocolException, IOException {
		// Get host name from profile
	    String host = PropertiesHandler.getJiraHost();
	    String url = host + "/rest/raven/1.0/api/testrun/" + "?testExecIssueKey=" + testExecId + "&testIssueKey=" + testKey;	    
	    
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
	    HttpResponse response = client.execute(request);
		RestHelper.printRequest(request);
		HttpEntity entity = response.getEntity();

		// Read the contents 
	    String strResponseBody = EntityUtils.toString(entity, "UTF-8");

		LogXray.info("Content: " + strResponseBody);
		JsonHelper.convertStringToJsonNode(strResponseBody);     
	}

	
	private static String getJsonFormat(String str) {
		JSONObject json = new JSONObject(str);
		// Indents by four spaces per level.
		return json.toString(4);
	}
	
	
	/**
	 * Print each element on the array to the console
	 * @param jsonArray
	 */
	private static void printJsonArray(JsonNode jsonArray) {
		int i=1;
	    for(JsonNode element:jsonArray) {
	    	// Print all elements of the array
	    	LogXray.info("Array " + i++ + " - *****************************************");
	    	LogXray.info(element.toString());
	    	// Each element must have a "definition" text field, or the textValue call below
	    	// throws.
	    	LogXray.info("Type: " + element.get("type"));
	    	getXrayTestKey(element);
	    	LogXray.info("Definition: ");
	    	LogXray.info(element.get("definition").textValue());
	    }
	}
	
	public static List<Object> convertUsingAsList(String commaSeparatedStr) {
	    // Splitting on "},{" removes those braces from the pieces. For example,
	    // {"key":"XR-253"},{"key":"XR-254"} gives {"key":"XR-253" and "key":"XR-254"}.
	    String[] commaSeparatedArr = commaSeparatedStr.split("\\},\\{"); // {"key":"XR-253"},{"key":"XR-254"}
	    
	    List<Object> result = Arrays.stream(commaSeparatedArr)
	                  .collect(Collectors.toList()); 
	    
	    for (Object element : result) {
	    	element = element + "}";
	    }
	    
	    return result;
	}
	
	private static String getXrayTestKey(JsonNode jsonTest) {
		String result = "";
		if (jsonTest.has("key")) {
			result = jsonTest.get("key").textValue(); 
		}
		return result;
	}
	
	
	private static String getValidFeatureNameFromTestTitle(String str) {
	    // Runs of non-word characters collapse to a single underscore before lowercasing. For
	    // example, "Create test-issue!" gives "create_test_issue_".
	    return str.replaceAll("\\W+", "_").toLowerCase();
	}
	
	
	private static void downloadAllCucumberTests(JsonNode jsonAllTests) {
		 downloadAllCucumberTests(jsonAllTests, false);
	}
	
	/**
	 * For every element create a feature file and create tags
	 * @param jsonAllTests
	 * @param boolean cleanFF : cleans both Feature File and Test Data Folders
	 */
	private static void downloadAllCucumberTests(JsonNode jsonAllTests, boolean cleanFF) {
		String strFileName = "";
		String strDefinition = "no content";
		String strScenario = "";
		String strCondition = "";
		String strTestKey = "";
		String strTestPlanString = "";
		

		String pathFF =  PropertiesHandler.getFeatureFilesFolder();	
		String pathTestData = PropertiesHandler.getTestDataFolder();	
		// The public entry passes false, so normally only the prefix-based deletion below runs,
		// not a full folder wipe.
		if (cleanFF) {
			try {
				FileUtils.cleanDirectory(new File(pathFF)); 
				FileUtils.cleanDirectory(new File(pathTestData));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Deleting all cucumber tests from Xray project
		File directoryFF = new File(pathFF);
        //get all the files from a directory
        File[] fList = directoryFF.listFiles();
        for (File f : fList){
            // Only files whose names start with the lowercased project key plus "_" are removed;
            // other files in the folder stay. listFiles returns null when the folder does not
            // exist, so the folder must exist.
            if (f.getName().startsWith(PropertiesHandler.getXrayProjectKey().toLowerCase() + "_")) {
            	LogXray.info("Deleting Feature File: " + f.getName());            	
            	f.delete();
            }
        }
        

		// Deleting all cucumber tests from Xray project
		File directoryTestData = new File(pathTestData);
        //get all the files from a directory
        File[] filesTestData = directoryTestData.listFiles();
        for (File f : filesTestData){
            if (f.getName().startsWith(PropertiesHandler.getXrayProjectKey().toLowerCase() + "_")) {
            	LogXray.info("Deleting Test Data File: " + f.getName());            	
            	f.delete();
            }
        }	

        
        int iCucumberTests = 0; // Number of total Cucumber Tests
	    for(JsonNode element : jsonAllTests) {
	    	strDefinition = ""; // empty definition for every node
	    	LogXray.info(element.get("type").toString());
	    	// Export only cucumber tests
	    	if (element.get("type").toString().contains("Cucumber")) {
	    		iCucumberTests++;
	    		strTestKey = getXrayTestKey(element);
	    		String summary = getIssueSummary(strTestKey);
	    		String validSummaryName = getValidFeatureNameFromTestTitle(summary);
	    		//for better analysis we also add the summary to the featurenname. e.g. XR-1111__create_test_issue_with_BDD_type  
	    		strFileName = getValidFeatureNameFromTestTitle(strTestKey) + "__" + validSummaryName;
				// The fallback is numbered by Cucumber tests seen so far. For example, the third
				// Cucumber test becomes "no_title_3".
				if (strFileName.isEmpty()) {
	    			strFileName = "no_title_" + iCucumberTests;
	    		}

				//******************************
				// Precondition
				//*****************************				
				if (element.has("precondition")) {
					System.out.print("This test has precondition!");
					strCondition = element.get("precondition").toString();
					System.out.print(strCondition);
				    JsonNode preconditionJsonList = JsonHelper.convertStringToJsonNode(strCondition);
				    for (JsonNode conditionElement:preconditionJsonList) {
				    	System.out.print("Conditions: " + conditionElement.get("condition").textValue());
				    	strCondition = conditionElement.get("condition").textValue() + "\r\n";
				    }
					System.out.print("Conditions: " + preconditionJsonList);
				}
				
				//*****************************
				//Definition
				//*****************************
				if (element.has("definition")) {
					strDefinition = element.get("definition").textValue(); 
				}				
				//******************************
				//Tags (Testplan)-------------------------------
				strTestPlanString = getTestPlansString(strTestKey);
				
				strCondition = "";
				// Layout: the plan tag line (e.g. "@XR-10 @XR-11 "), then "Feature: XR-253", a
				// blank line, and then the definition.
				strScenario = strTestPlanString + "\r\n" + "Feature: " +  getXrayTestKey(element).trim().toUpperCase() + "\r\n\r\n" +  strCondition + strDefinition;
				
				writeFeatureToFile(strFileName, strScenario);
				
				// write test data to json file if exists (e.g. XR-250)
				sendRequestTeDownloadIssueAttachment(strTestKey, strFileName);

			}			
	    }
	    LogXray.info("Total Number of Cucumber Tests: " + iCucumberTests);
		
	}
	
	
	
	/**
	 * Download the attachments of the issue into a json test data file
	 * @param jsonIssue
	 * @param strFileName
	 */
	private static void downloadIssueAttachment(JsonNode jsonIssue, String strFileName) {
		String strAttachment = "";
		
	    // Iterating a Jackson object node visits each top-level value, so "attachment" is found
	    // inside the "fields" object of the issue JSON.
	    for(JsonNode element : jsonIssue) {
			//******************************
			// Attachments
			//******************************
			if (element.has("attachment")) {
				System.out.print("Issue Attachment Field found!");
				strAttachment = element.get("attachment").toString();
				LogXray.info(strAttachment);

			    JsonNode jsonListAttachment = JsonHelper.convertStringToJsonNode(strAttachment);
			    String downloadUrl = "";
			    // Every attachment with a "content" link is written to the same file name, so when
			    // an issue has several, the last one in the list wins.
			    for (JsonNode elementAttachment:jsonListAttachment) {
			    	if (elementAttachment.has("content")) {
			    		downloadUrl =elementAttachment.get("content").textValue();
			    		downloadUrlToFile(downloadUrl, strFileName);
			    	}
			    }
			}

		}		
	}
	
	
	
	
	/**
	 * delete the oldest Attachment from the ticket
	 * @param issueKey : Key of Xray test ticket
	 * @param path : path of the file which must be deleted
	 */
	public static void deleteIssueAttachment(String issueKey, String path) {
		String host = PropertiesHandler.getJiraHost();
		// Relative path, because getIssuesWithFilter adds the host.
		String attachmentURL = "/rest/api/2/issue/" + issueKey;  
		JsonNode jsonIssue = getIssuesWithFilter(attachmentURL, true) ;
		JsonNode nodeFields = jsonIssue.get("fields");
		JsonNode nodeAttachments = nodeFields.get("attachment");
		// Only an issue with at least two attachments loses one: index 0 is taken as the oldest in
		// the order the server lists them. With attachments [A, B], A is deleted and B kept; with
		// only [A], nothing is deleted.
		JsonNode nodeAttachment = nodeAttachments.get(1);
		if(nodeAttachment==null){
			return;
		}
		nodeAttachment = nodeAttachments.get(0);

		JsonNode attachmentId = nodeAttachment.get("id");
		
		String url = host + "/rest/api/2/attachment/" + attachmentId.asInt();

		// -------- Delete Request
		System.out.println("Deleting oldest attached report from execution ticket...");
		HttpDelete requestDelete = RestHelper.getRequestDELETE(url);
		
	    HttpClient clientDelete = RestHelper.getHttpClient(); 
	    
		try {
			HttpResponse response = clientDelete.execute(requestDelete);
			RestHelper.printResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * upload attachment to the specified test ticket
	 * @param issueKey
	 * @param path
	 */
	public static void uploadIssueAttachment(String issueKey, String path) {
		String host = PropertiesHandler.getJiraHost();		
		String url = host + "/rest/api/2/issue/" + issueKey + "/attachments";		
		HttpPost requestPost = RestHelper.getRequestPOST(url);
		// Jira rejects attachment uploads without this header, which turns off its XSRF token
		// check.
		requestPost.setHeader("X-Atlassian-Token", "no-check");
 	
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    
        FileBody fileBody = new FileBody(new File(path));

        // Jira expects the multipart part to be named "file".
        builder.addPart("file", fileBody);
        HttpEntity entity = builder.build();

        requestPost.setEntity(entity);
		
	    HttpClient clientPost = RestHelper.getHttpClient();
	    
		try {
			HttpResponse response = clientPost.execute(requestPost);
			RestHelper.printResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	
	static void writeFeatureToFile(String strFileName, String strFileContent) {
		// use a path from the properties file
		String path = PropertiesHandler.getFeatureFilesFolder() + "/"  + strFileName + ".feature";
		File file = new File(path);
		LogXray.info("File --- " + file);
		try {
			LogXray.info("File is created!");
			// false overwrites any existing feature file of the same name.
			try (FileWriter writer = new FileWriter(file, false)) {
				writer.write(strFileContent);
			}
			LogXray.info("Feature File saved succesfully: " + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	static void writeJsonTestDataToFile(String strFileName, String strFileContent) {
		// use a path from the properties file
		String path = PropertiesHandler.getTestDataFolder() + "/"  + strFileName + ".json";
		File file = new File(path);
		LogXray.info("File --- " + file);
		try {
			LogXray.info("File is created!");
			// false overwrites any existing test data file of the same name.
			try (FileWriter writer = new FileWriter(file, false)) {
				writer.write(strFileContent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * call methods to zip folder and upload to the execution ticket
	 * @param pathReport
	 * @param testExecId
	 */
	public static void attachFileToJiraIssue(String pathReport, String testExecId) {
		// Both upload and cleanup are skipped when saving results is switched off.
		if (PropertiesHandler.isSavingResultsXrayActivated()) {
			LogXray.info("attaching html report to the xray issue ...");
			String pathToZipFile = zipTestReportFolder(pathReport);
			// Upload runs before delete, so the fresh zip counts toward the two attachments needed
			// for a deletion and the ticket always keeps at least one report.
			uploadIssueAttachment(testExecId, pathToZipFile);	
			deleteIssueAttachment(testExecId, pathToZipFile); // delete oldest attached file from the ticket
		} else {
			LogXray.info("Upload Report.html to Jira is deactivated!");
		}	
	}
	
	/**
	 * zip the TestReport and save it to the specified path
	 * @param pathReport
	 * @return pathToZipFile
	 */
	private static String zipTestReportFolder(String pathReport){
		String pathToZipFile = "";
		String zipFile = getFolderFromPath(pathReport);
		// Example: pathReport "target/report 1" gives "Zip_target_report_1.zip" in the zip reports
		// folder.
		pathToZipFile = PropertiesHandler.getZipReportsFolder() + "/" + zipFile + ".zip"; 
		ZipUtils.zipFolder(pathReport, pathToZipFile);
		return pathToZipFile;
	}
	
	/**
	 * zip only the last Test Report folder inside the TestReports and save it to the specified path
	 * @param pathReport
	 * @return pathToZipFile
	 */
	private static String zipLastTestReport(String pathReport) {
		String pathToZipFile = "";
		File dir = new File(pathReport);
		File[] files = dir.listFiles();
	    // Only subdirectories are considered, and the most recently modified one is zipped. With
	    // no subdirectory this is null, and the log call below throws.
	    File lastModified = Arrays.stream(files)    
	    							.filter(File::isDirectory)
	    							.max(Comparator.comparing(File::lastModified))
	    							.orElse(null);
	    LogXray.info("Last Test Report Folder: " + lastModified.toString());
		String zipFile = getFolderFromPath(lastModified.getName());
		pathToZipFile = PropertiesHandler.getZipReportsFolder() + "/" + zipFile + ".zip"; 		
		ZipUtils.zipFolder(lastModified.getPath(), pathToZipFile);
		return pathToZipFile;
	}

	/**
	 * Returns a valid name for the "zip folder" to save report inside of it
	 * @param str
	 * @return
	 */
	private static String getFolderFromPath(String str) {
		// Each run of non-word characters becomes a single underscore. For example, "a/b c" gives
		// "Zip_a_b_c".
		return "Zip_" + str.replaceAll("\\W+", "_");
	}

	
	/**
	 * Get JSON Response as String from url just printout the output
	 * @param urlService
	 */
	public static void getByServiceUrl(String urlService) {
	    // Get host name from profile
	    String host = PropertiesHandler.getJiraHost();
	    String url = host + urlService;  
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			HttpResponse response = client.execute(request);
			RestHelper.printRequest(request);
			RestHelper.printResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		} 		
	}
	
	
	/**
	 * Get JSON Response as String from a service url and returns indented json string   
	 */
	public static String getJsonByServiceUrl(String urlService) {
		// Stays "" when the request fails.
		String strResponse = "";
	    // Get host name from profile
	    String host = PropertiesHandler.getJiraHost();
	    String url = host + urlService;  
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();

			// Read the contents 
		    String strResponseBody = EntityUtils.toString(entity, "UTF-8");

			strResponse = JsonHelper.getIndentedString(strResponseBody);
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return strResponse;
	}
	

	/**
	 * return total number of issues by project and its associated issue type
	 * @param projectID
	 * @param issueType
	 * @return
	 */
	public static String getTotalNumberOfIssuesByIssueType(String projectID, String issueType) {
		return getTotalNumberOfIssuesByIssueType(projectID, issueType, true);
	}
	public static String getTotalNumberOfIssuesByIssueType(String projectID, String issueType, boolean printResponseContent) {
		String value = "";		
		// The issue type is wrapped in single quotes so that type names with spaces stay one JQL
		// value.
		String url = "/rest/api/2/search?jql=project%20=%20_project_key_%20AND%20issuetype%20=%20'_issue_type_'";
	    url = url.replace("_project_key_", projectID);
	    url = url.replace("_issue_type_", issueType);
	    JsonNode node = getIssuesWithFilter(url, printResponseContent);
	    // toString of the numeric "total" gives its digits; "-1" marks a response without it.
	    if (node.has("total")) {
	    	value  = node.get("total").toString();	      
	    } else {
	    	value = "-1"; // Error
	    }
		return value;
	}
	
	/**
	 * return an object of type TestCoverage 
	 * @param projectID
	 * @param printResponseContent
	 */
	public static ObjTestCoverage getTestAutomationCoverage(String projectID, boolean printResponseContent) {
		return getArrayOfTests(projectID, printResponseContent);
	}
	
	
	public static ObjTestCoverage getArrayOfTests(String projectID, boolean printResponseContent) {
		ObjTestCoverage value = new ObjTestCoverage();
		int totalTests = 0;
		int totalAutTests =0;
		///fetching the number of stories to check for testcoverage
		String nStory = getTotalNumberOfIssuesByIssueType(projectID, XRAY_CONFIG.XRAY_ISSUE_TYPE_STORY, printResponseContent);
		String nBddStory = getTotalNumberOfStoryWithBDDTest(projectID, XRAY_CONFIG.XRAY_ISSUE_TYPE_STORY, printResponseContent);
		// parseInt accepts the "-1" error marker, so a failed count is stored as -1.
		value.setstoryTotal(Integer.parseInt(nStory));
		value.setstoryWithFunctionalTestTotal(Integer.parseInt(nBddStory));
		//========================
		//using the get test /api/test call
	    String url = "/rest/raven/1.0/api/test?jql=project%20=%20_project_key_";
	    url = url.replace("_project_key_", projectID);
	    JsonNode jsonAllTests = getIssuesWithFilter(url, printResponseContent);
	    // Every returned test counts toward the total. A test counts as automated only if a local
	    // feature file starts with its key (see isTestAutomated).
	    for(JsonNode element:jsonAllTests) {
	    	totalTests++;
	    	if(element.has("key")) {
	    		if(isTestAutomated(element.get("key").textValue())) {
	    			totalAutTests++;
	    		}
	    	}
	    }

		value.setTestTotal(totalTests);
		value.setAutoTestTotal(totalAutTests);
		//========================
		//using serach call
		url = "/rest/api/2/search?jql=project%20=%20_project_key_";
	    url = url.replace("_project_key_", projectID);
	    JsonNode jsonProjectIssues = getIssuesWithFilter(url, printResponseContent);
		String projectName="Test Automation Project";
	    // The first issue with a "fields" object supplies the project name. If none is found, the
	    // default name stays.
	    if(jsonProjectIssues.has("issues")){		    
		     String[] strFieldsArray = JsonHelper.getArrayFromXrayJsonString(jsonProjectIssues.get("issues").toString(), "},{\"expand\"", "},_,_,{\"expand\"");
	    	 LogXray.info("Total Number of Issues found: " + strFieldsArray.length);
		     for(String elementIssues:strFieldsArray) {
		    	 JsonNode nodeIssues = JsonHelper.convertStringToJsonNode(elementIssues);
		    	  if (nodeIssues!= null) {
			    	  if(nodeIssues.has("fields")) {
			    		  projectName = nodeIssues.get("fields").get("project").get("name").textValue();
			    		  LogXray.info("Field key found!");
		    			  break;
			    	  }
		    	  }
		     }
	    }
	    value.setProjectName(projectName);

		return value;
	}
	
	
	/**
	 * return Total Number of Stories which have Test(s)
	 * @param projectID
	 * @param issueType
	 * @return
	 */
	public static String getTotalNumberOfStoryWithBDDTest(String projectID, String issueType, boolean printResponseContent) {
		String value = "";		
		String url = "/rest/api/2/search?jql=project%20=%20_project_key_%20AND%20issuetype%20=%20'_issue_type_'";
	    url = url.replace("_project_key_", projectID);
	    url = url.replace("_issue_type_", issueType);
	    // Narrows the search to stories with 'Functional Test needed' = Yes.
	    url += "%20AND%20'Functional%20Test%20needed'%20%3D%20Yes";
	    JsonNode node = getIssuesWithFilter(url, printResponseContent);
	    if (node.has("total")) {
	    	value  = node.get("total").toString();	      
	    } else {
	    	value = "-1"; // Error
	    }
	    // A zero total returns before the per-story parsing and the coverage division.
	    if (value.contentEquals("0")) {
	    	return "0"; // At least one Story Issue must be found!
	    }	
	    
	    // We need to manually parse the return String type and get all Story Issues which do not have any XRAY Tests.
	    
    	int total = Integer.parseInt(value);
	    
	    // Both counters start at the story total and lose one for each story that fails the check;
	    // the automated one also loses one for each covered story with a test that is not automated.
	    // With 5 stories, 2 failing and 1 not automated, they end at 3 and 2.
	    int intIssueWithTest = total;     // number of stories with Xray test
	    int intIssueWithTestAutomated = total;   //number of stories with Xray automated
	    
	    boolean ifStoryHasTest = true;    // if Story is covered by at least one open test we set this flag to true
	    boolean isStoryAutomatedCompletely = true; // if Story is completely automated means all it's test must be automated 
	    
	    // get Story Issue Node from string node
	    if (node.has("issues")) {
	    	String strIssuesValue = node.get("issues").toString();
	    	String[] strFieldsArray = JsonHelper.getArrayFromXrayJsonString(strIssuesValue, "},{\"expand\"", "},_,_,{\"expand\"");
	    	LogXray.info("Length of Fields Array: " + strFieldsArray.length);
	    	
	    	// print all Story data 
	    	int iLoop = 1;
	    	for (String element:strFieldsArray) {
	    		//*************************************************************
	    		// For each Issue we will check it has any open test or not
	    		//*************************************************************
	    		        	ifStoryHasTest = true;
	    		        	isStoryAutomatedCompletely = true;
	    	            	JsonNode nodeIssues = JsonHelper.convertStringToJsonNode(element);
	    	            	
	    	            	// check if issue has the "fields" json key
	    	            	if (nodeIssues.has("fields")) {
	    	            		JsonNode nodeField = nodeIssues.get("fields");
	    	            		// check if "fields" json key has the "issuetylelinks" key
	    	            		if (nodeField.has("issuelinks")) {
	    	            			String strIssueLinksNode = nodeField.get("issuelinks").toString();
	    	            			LogXray.info(iLoop++ + " - temp= " + strIssueLinksNode);
	    	            			// An empty link list serializes as "[]" and counts as a story
	    	            			// with no test.
	    	            			if (!strIssueLinksNode.equals("[]")) {
	    	            				
	    	            				// separate IssueLinks Node by a separator="},{"
	    	        	            	String[] arrayIssueLinksNode = JsonHelper.getArrayFromXrayJsonString(strIssueLinksNode, "},{", "},_,_,{");
	    	            				for (String elementIssueLinksNode:arrayIssueLinksNode) {
	    	            					JsonNode nodeIssueLinks = JsonHelper.convertStringToJsonNode(elementIssueLinksNode);
	    	            					LogXray.info("IssueLinks Node : " + nodeIssueLinks.toString());
	    	            					if (nodeIssueLinks.has("inwardIssue")) {
	    	            						JsonNode nodeInwardIssue = nodeIssueLinks.get("inwardIssue");
	    	            						if (nodeInwardIssue.has("fields")) {
	    	            							JsonNode nodeInwardIssuefields = nodeInwardIssue.get("fields");
	    	            							if (nodeInwardIssuefields.has("issuetype")) {
	    	            								LogXray.info("Json Key issuetype found!");
	    	            								String IssueTypeName = nodeInwardIssuefields.get("issuetype").get("name").textValue();
	    	            								String IssueTypeStatus = nodeInwardIssuefields.get("status").get("name").textValue();
	    	            								LogXray.info("Issue Type Name and Status: " + IssueTypeName + ", " + IssueTypeStatus);
	    	            								// The type and status names must match exactly,
	    	            								// including case.
	    	            								if (IssueTypeName.contentEquals("Xray Test") && IssueTypeStatus.contentEquals("Closed")) {
	    	            									// ok: we have found a closed Xray Test for this Story
	    	            									LogXray.info("TEST OK!");
	    	            									// a test without a local feature file leaves the Story not fully automated
	    	            									if (!isTestAutomated(nodeInwardIssue.get("key").textValue())) {
	    	            										isStoryAutomatedCompletely = false;
	    	            									}
	    	            								} else {
	    	            									LogXray.info("TEST NOK!");
	    	            									ifStoryHasTest = false;
	    	            								};
	    	            							} else { 
	    	            								ifStoryHasTest = false; 
	    	            							};
	    	            						} else { 	            								
	    	            							ifStoryHasTest = false;
	    	            						};
	    	            					} else { 	            						
	    	            						ifStoryHasTest = false;
	    	            					};
	    	            				}
	    	            			} else { 	            				
	    	            				ifStoryHasTest = false;
	    	            			};
	    	            		}
	    	            	} else { 	            		
	    	            		ifStoryHasTest = false;
	    	            	};
	    	            
	    	            	// decrease successful number->Tests
	    	            	if (!ifStoryHasTest) {
	    	            		LogXray.info("This Story has either no test or at least on open test");
	    	            		intIssueWithTest--;
	    	            		intIssueWithTestAutomated--;
	    	            	} else if (!isStoryAutomatedCompletely) {
	    	            		intIssueWithTestAutomated--;
	    	            	}
	    	}
	    
	    } else {
	    	return "0";
	    }
	      
	      //-------------------------------------

	      
	      
	      // Print some results
	      String nStory = getTotalNumberOfIssuesByIssueType(projectID, XRAY_CONFIG.XRAY_ISSUE_TYPE_STORY, false);
	      LogXray.info("Total Number of Stories: " + nStory);
	      LogXray.info("Total Number of Stories with BDD Test needed: " + value);
	      LogXray.info("Number of Stories covered by Test : " + intIssueWithTest);
	      LogXray.info("Number of Stories covered by Test and automated : " + intIssueWithTestAutomated);
	      LogXray.info("*********************************************************************************");

	      // The multiplication is done in int before the float division. For example, 3 covered of
	      // 4 gives 300 / 4.0 = 75.0.
	      float percent = (intIssueWithTest*100) / ((float) total);
	      LogXray.info("Test Coverage : " + intIssueWithTest + "/" + value + " = " + percent);

	      // Float division does not throw: with no covered stories this is 0 / 0.0, which logs
	      // NaN.
	      float percent1 = (intIssueWithTestAutomated*100) / ((float) intIssueWithTest);
	      LogXray.info("Test Automation Coverage : " + intIssueWithTestAutomated + "/" + intIssueWithTest + " = " + percent1);
	    
		// This returns the total from the search (stories needing a functional test), not the
		// covered count computed above.
		return value;
	}
	
	
	/**
	 * checks if the test issue is automated
	 * check for the test's automation status (true or put the code to check against the test into automation code)  
	 * @param testKey
	 */
	public static boolean isTestAutomated(String testKey) {		
		// Converts the key into the file-name form used for feature files. For example, "XR-253"
		// becomes "xr_253", matched as a name prefix that no further digit follows.
		String searchStr =testKey.toLowerCase().replace("-", "_");
		String pathFF = PropertiesHandler.getFeatureFilesFolder();
		File directoryFF = new File(pathFF);
        //get all the files from a directory
        File[] fList = directoryFF.listFiles();
        // listFiles returns null when the feature folder does not exist, so the folder must exist.
        for (File f : fList){
            if (f.getName().startsWith(searchStr) && !f.getName().substring(searchStr.length()).matches("\\d.*")) {
            	return true;
            }
        }
		return false;
	}
	
	/**
	 * return total number of Cucumber Tests with Automation Feasibility=yes
	 * @return
	 */
	public static String getTotalNumberOfCucumberTestsWithAotomationFeasibility() {
		int iCucumberTests = 0;
		String url = XRAY_CONFIG.TEST_WITH_AUTOMATION_FEASIBILITY.replace(XRAY_CONFIG.PLACEHOLDER_ISSUE_METADATA_PROJECT_KEY, PropertiesHandler.getXrayProjectKey());
		for(JsonNode element : getIssuesWithFilter(url)) {
			if (element.get("type").toString().contains("Cucumber")) {
				iCucumberTests++;
			}
		}
		return String.valueOf(iCucumberTests);
	}
	
	
	/**
	 * Get a response with filter
	 * @param jqlFilterQuery
	 * @return
	 */
	public static JsonNode getIssuesWithFilter(String jqlFilterQuery) {
		return getIssuesWithFilter(jqlFilterQuery, false);
	}
	
	
	/**
	 * get a response with filter and return the JSONNode including all data
	 * @param jqlFilterQuery
	 * @return
	 */
	public static JsonNode getIssuesWithFilter(String jqlFilterQuery, boolean printResponseContent) {
		
		// Stays an empty object when the request fails, so callers find none of their keys.
		JsonNode result = JsonNodeFactory.instance.objectNode();
		
		// Get host name from profile
	    String host = PropertiesHandler.getJiraHost();
	    String url = host + jqlFilterQuery;  
	    HttpGet request = RestHelper.getRequestGET(url);
	    HttpClient client = RestHelper.getHttpClient();
		
		try {
			RestHelper.printRequest(request);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();

			// Read the contents 
		    String strResponseBody = EntityUtils.toString(entity, "UTF-8");

			if (printResponseContent) {
				LogXray.info("Content: " + strResponseBody);
				String indentedJsonResponseString = JsonHelper.getIndentedString(strResponseBody);			
			} else {
				LogXray.info("Output: Response Content is disabled!");
			}
		    // A non-2xx response body is parsed like any other.
		    result = JsonHelper.convertStringToJsonNode(strResponseBody);
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * return Issue Summary
	 * 
	 * @param issueId
	 */
	public static String getIssueSummary(String issueId) {
		String value = "";		
	    // Returns "" when the issue has no "fields" or no "summary".
	    JsonNode n = getIssuesWithFilter("/rest/api/2/issue/" + issueId, false);
	    if (n.has("fields")) {
        	JsonNode nodeField = n.get("fields");
    		if (nodeField.has("summary")) {
    			value = nodeField.get("summary").textValue();
    			LogXray.info("Issue Summary: " + value );    		    
            } else {
            	LogXray.info("Issue " + issueId + " has no field: summary"); 
            }		      
            
        } else {
        	LogXray.info("Issue " + issueId + " has no field: fields");
        }	    
		
		return value;
	}
}
