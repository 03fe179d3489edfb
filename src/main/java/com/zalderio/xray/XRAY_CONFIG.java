/*
 * Gathers the string constants shared by the request code: placeholder tokens for the JSON
 * templates and URLs, REST paths, test status names, issue type names and custom field display
 * names. Each token must match the text in its template exactly, because callers substitute with
 * plain String.replace.
 */
package com.zalderio.xray;

public class XRAY_CONFIG {
	//placeholders

	
	
	static final String PLACEHOLDER_TEST_EXECUTION_KEY  = "_test_execution_key";
	static final String PLACEHOLDER_TEST_KEY   = "_test_key_";
	static final String PLACEHOLDER_START   = "_start_";
	static final String PLACEHOLDER_FINISH  = "_finish_";
	static final String PLACEHOLDER_COMMENT  = "_comment_";
	static final String PLACEHOLDER_STATUS  = "_status_";
	static final String PLACEHOLDER_ISSUE_ID  = "_issue_id_";

	//rest api paths
	static final String  TEST_STATUS = "/rest/raven/1.0/api/settings/teststatuses";
	/**
	 * The query is percent-encoded, with %20 standing for a space, so it reads project =
	 * _project_key_ followed by a trailing space. Its token is the same one the issue metadata
	 * template uses.
	 */
	static final String  TESTS = "/rest/raven/1.0/api/test?jql=project%20=%20_project_key_%20";
	static final String PLACEHOLDER_LABEL  = "_label_";
	static final String PLACEHOLDER_TEST_PLAN_ID  = "_test_plan_id_";
	/**
	 * %3D encodes an equals sign, so this query adds the condition labels = _label_.
	 */
	static final String  TESTS_WITH_LABEL = "/rest/raven/1.0/api/test?jql=project%20=%20_project_key_%20AND%20labels%20%3D%20_label_";
	/**
	 * Adds the condition that a quoted field equals "yes"; %22 encodes the double quotes.
	 */
	static final String  TEST_WITH_AUTOMATION_FEASIBILITY = "/rest/raven/1.0/api/test?jql=project%20=%20_project_key_%20AND%20%22Automation%20Feasibility%22%20%3D%20%22yes%22";
	static final String  TEST_PLAN_TESTS = "/rest/raven/1.0/api/testplan/_test_plan_id_/test";
	/**
	 * Uses the same _test_key_ token as PLACEHOLDER_TEST_KEY, so a single replace fills it in.
	 */
	static final String  TEST_PLAN_FOR_TEST = "/rest/raven/1.0/api/test/_test_key_/testplans";
	static final String  TEST_RUN = "/rest/raven/1.0/api/testrun/";
	
	static final String PLACEHOLDER_ISSUE_METADATA_PROJECT_KEY  = "_project_key_";
	static final String PLACEHOLDER_ISSUE_METADATA_SUMMARY  = "_summary_";
	static final String PLACEHOLDER_ISSUE_METADATA_DESCRIPTION  = "_description_";
	static final String PLACEHOLDER_ISSUE_METADATA_ISSUE_TYPE_NAME = "_issue_type_name_";
	
	static final String ISSUE_METADATA_ISSUE_TYPE_NAME_TEST_EXECUTION = "Test Execution";
	
	public static   String TEST_STATUS_TODO = "TODO";
	public static final String TEST_STATUS_PASS = "PASS";
	public static   String TEST_STATUS_FAIL = "FAIL";
	public static  String TEST_STATUS_EXECUTING= "EXECUTING";
	public static  String TEST_STATUS_ABORTED = "ABORTED";
	
	public static  String XRAY_ISSUE_TYPE_STORY = "Story";
	/**
	 * Already percent-encoded for use in a URL, unlike the plain Story value.
	 */
	public static  String XRAY_ISSUE_TYPE_USER_STORY = "User%20Story";
	
	
	//custom field names
	public static final String TEST_EXECUTION_CUSTOM_FIELD_TEST_ENVIRONMENTS = "Test Environments";
	/**
	 * The display name that getCustomFieldId searches for; it matches any field whose name
	 * contains this text.
	 */
	public static final String TEST_EXECUTION_CUSTOM_FIELD_TEST_COMPONENTS = "Component/s";
	

	
	
}
