/*
 * Checks TestExecution against the stub server, reading back through stub.issue the issues it
 * created or changed.
 */
package com.zalderio.xray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalderio.StandIn;

import jirastub.JiraXrayStub;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TestExecutionTest
{
	static JiraXrayStub stub;

	@BeforeAll
	static void startStandIn() throws Exception
	{
		stub = StandIn.start();
	}

	@Test
	void configuredOrNewlyCreatedTestExecution()
	{
		// With the create switch off, the configured test execution key is expected.
		assertEquals("XR-20", TestExecution.getTestExecution().getTestExecutionKey());
		System.setProperty("xray.create.new.test.execution", "true");
		try
		{
			// With the switch on, each call creates an issue, and the stub must hold it with the
			// test execution type and the fixed summary.
			JsonNode created = stub.issue(TestExecution.getTestExecution().getTestExecutionKey());
			assertEquals("Test Execution", created.path("issuetype").asText());
			assertEquals("Aut. Test Execution", created.path("summary").asText());
			// an error reply carries no key
			System.setProperty("xray.project.key", "NOPE");
			assertEquals("", TestExecution.getTestExecution().getTestExecutionKey());
		}
		finally
		{
			System.clearProperty("xray.create.new.test.execution");
			System.clearProperty("xray.project.key");
		}
	}

	@Test
	void environmentAndComponentOfATestExecution()
	{
		ObjTestExecution execution = TestExecution.getTestExecution("XR-20");
		assertEquals("IT", execution.getTestEnvironment());
		assertEquals("Backend", execution.getTestComponent());

		String empty = TestExecution.createNew("No environment", "Its Test Environments list is empty.");
		// putObject replaces the issue's custom fields with one empty customfield_10100 list,
		// which must give an empty environment rather than an error.
		stub.issue(empty).putObject("fields").putArray("customfield_10100");
		assertEquals("", TestExecution.getTestExecution(empty).getTestEnvironment());
	}

	@Test
	void addsATestExecutionToATestPlan()
	{
		TestExecution.addTestPlanToTestExecution("XR-11", "XR-20");
		// The stub keeps a plan's executions as a list of keys in testExecutions.
		assertTrue(stub.issue("XR-11").path("testExecutions").toString().contains("\"XR-20\""));
	}
}
