/*
 * Keeps JSON request bodies as text with placeholder tokens, which callers swap for real values
 * with String.replace using the matching token constants in XRAY_CONFIG.
 */
package com.zalderio.xray;

public class Templates {

	
	/***************************************************
	xray status 
	<PASS>
	<FAIL>
	<TODO>
	<EXECUTING>
	<ABORTED>
	***************************************************/
	
	static final String JSON_TEST_RESULT = 
			"{\r\n" + 
			"    \"testExecutionKey\": \"_test_execution_key\",\r\n" + 
			"    \"tests\" : [\r\n" + 
			"        {\r\n" + 
			"            \"testKey\" : \"_test_key_\",\r\n" + 
			"            \"start\" : \"_start_\",\r\n" + 
			"            \"finish\" : \"_finish_\",\r\n" + 
			"            \"comment\" : \"Successful execution\",\r\n" + 
			"            \"status\" : \"_status_\"\r\n" + 
			"        }\r\n" + 
			"     ]\r\n" + 
			"}";
	
	/**
	 * Body for creating an issue; createNew fills in the project key, summary, description and
	 * issue type name.
	 */
	static final String JIRA_ISSUE_METADATA =
			"{\r\n" +
			"    \"fields\": {\r\n" +
			"       \"project\":\r\n" +
			"       {\r\n" +
			"          \"key\": \"_project_key_\"\r\n" +
			"       },\r\n" +
			"       \"summary\": \"_summary_\",\r\n" +
			"       \"description\": \"_description_\",\r\n" +
			"       \"issuetype\": {\r\n" +
			"          \"name\": \"_issue_type_name_\"\r\n" +
			"       }\r\n" +
			"   }\r\n" +
			"}";
	
   /**
    * Body that lists one issue to add. Its token is replaced by a single id, so ABC-12 gives
    * {"add": ["ABC-12"]} apart from whitespace.
    */
   static final String JIRA_ISSUE_DATA_TO_ADD =
		   "{\r\n" + 
		   "    \"add\": [\r\n" + 
		   "        \"_issue_id_\"\r\n" + 
		   "    ]\r\n" + 
		   "}";
	
	
}
