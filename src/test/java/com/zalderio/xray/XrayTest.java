/*
 * Runs Xray's public methods against the stub server and checks each result where it lands: files
 * in the feature and test data folders, the stub's issues and test runs, log lines, or return
 * values. All tests share one stub and its data for the whole JVM, and JUnit's method order is not
 * fixed. Each test therefore seeds or cleans what it reads, or uses issues that no other test
 * changes.
 */
package com.zalderio.xray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalderio.StandIn;
import com.zalderio.config.PropertiesHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jirastub.JiraXrayStub;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XrayTest
{
	static JiraXrayStub stub;
	/**
	 * Resolved from the settings when the class loads, before StandIn.start(); StandIn makes the
	 * folders themselves.
	 */
	static Path features = Path.of(PropertiesHandler.getFeatureFilesFolder());
	static Path testData = Path.of(PropertiesHandler.getTestDataFolder());

	@BeforeAll
	static void startStandIn() throws Exception
	{
		stub = StandIn.start();
	}

	@Test
	void exportsFeasibleCucumberTestsWithPlansAndAttachments() throws Exception
	{
		FileUtils.cleanDirectory(features.toFile());
		FileUtils.cleanDirectory(testData.toFile());
		// These seeded files show the cleanup rule: the export is expected to delete xr_99__old
		// files that carry the project's prefix and to leave keep.feature alone.
		Files.writeString(features.resolve("xr_99__old.feature"), "old");
		Files.writeString(features.resolve("keep.feature"), "keep");
		Files.writeString(testData.resolve("xr_99__old.json"), "{}");

		Xray.exportCucumberTestsFromXray();

		// A feature file holds one "@key " tag per test plan, then CRLF, "Feature: " and the test
		// key, an empty line, and the Xray definition. Its name is the lowercased key and summary
		// joined by "__", with spaces turned into underscores.
		assertEquals("@XR-10 @XR-11 \r\nFeature: XR-2\r\n\r\n" + stub.issue("XR-2").path("definition").asText(),
				Files.readString(features.resolve("xr_2__login_with_a_valid_user.feature")));
		assertTrue(Files.readString(features.resolve("xr_3__logout.feature")).startsWith("@XR-10 \r\nFeature: XR-3\r\n"));
		// the manual test and the one that is not feasible are left out, old project files removed
		assertEquals(List.of("keep.feature", "xr_2__login_with_a_valid_user.feature", "xr_3__logout.feature"), list(features));
		// Only XR-2 has an attachment, which is saved under the feature's base name with .json.
		assertEquals(List.of("xr_2__login_with_a_valid_user.json"), list(testData));
		assertEquals("{\"user\": \"anna\"}", Files.readString(testData.resolve("xr_2__login_with_a_valid_user.json")));
	}

	@Test
	void writesAResultAndReadsItBack() throws Exception
	{
		Xray.writeResultsForSingleTest("XR-20", "XR-2", XRAY_CONFIG.TEST_STATUS_FAIL, "2026-12-16T10:00:00+01:00", "2026-12-16T10:05:00+01:00");
		JsonNode run = stub.testRun("XR-20", "XR-2");
		assertEquals("FAIL", run.path("status").asText());
		assertEquals("2026-12-16T10:05:00+01:00", run.path("finishedOn").asText());

		StandIn.EVENTS.clear();
		Xray.getResultsForSingleTest("XR-2", "XR-20");
		// Passes only if the logged text is the stub's run serialized the same way.
		assertTrue(StandIn.logged().contains("Content: " + run));
	}

	@Test
	void savingSwitchedOffWritesNothing()
	{
		System.setProperty("saving.results.xray.activated", "false");
		try
		{
			// XR-3 is used because no other test writes a result for it, so a null run can only
			// mean that nothing was sent.
			Xray.writeResultsForSingleTest("XR-20", "XR-3", XRAY_CONFIG.TEST_STATUS_PASS, "2026-12-16T10:00:00+01:00", "2026-12-16T10:05:00+01:00");
		}
		finally
		{
			System.clearProperty("saving.results.xray.activated");
		}
		assertNull(stub.testRun("XR-20", "XR-3"));
	}

	@Test
	void testPlansOfATestAsTags()
	{
		assertEquals("@XR-10 @XR-11 ", Xray.getTestPlansString("XR-2"));
	}

	@Test
	void attachesTheZippedReportAndKeepsTheNewest() throws Exception
	{
		// The nested file checks that zip entries keep forward-slash paths relative to the folder.
		Files.createDirectories(Path.of("target/report/css"));
		Files.writeString(Path.of("target/report/css/site.css"), "body {}");
		Files.writeString(Path.of("target/report/index.html"), "<html></html>");

		Xray.attachFileToJiraIssue("target/report", "XR-20");
		JsonNode first = stub.issue("XR-20").path("attachments");
		assertEquals(1, first.size());
		String firstId = first.get(0).path("id").asText();

		// A second upload must leave one attachment with a new id, so the earlier zip is gone. The
		// name comes from the folder path, target/report giving Zip_target_report.zip, and a copy
		// stays in the zip reports folder.
		Xray.attachFileToJiraIssue("target/report", "XR-20");
		JsonNode attachments = stub.issue("XR-20").path("attachments");
		assertEquals(1, attachments.size());
		assertFalse(attachments.get(0).path("id").asText().equals(firstId));
		assertEquals("Zip_target_report.zip", attachments.get(0).path("filename").asText());
		assertTrue(new File(PropertiesHandler.getZipReportsFolder(), "Zip_target_report.zip").isFile());

		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(stub.attachmentContent(attachments.get(0).path("id").asText()))))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				entries.add(entry.getName());
			}
		}
		// Sorted because Files.walk gives no fixed order.
		entries.sort(null);
		assertEquals(List.of("css/site.css", "index.html"), entries);
	}

	@Test
	void coverageOfTheProject() throws Exception
	{
		FileUtils.cleanDirectory(features.toFile());
		Files.writeString(features.resolve("xr_3__logout.feature"), "Feature: XR-3");
		Files.writeString(features.resolve("xr_50__other.feature"), "Feature: XR-50");

		// With the XR-3 and XR-50 feature files seeded, the test expects 3 stories, 2 of them with
		// a functional test, and 4 tests, 1 of them automated. That gives 2 of 3 as 67 and 1 of 4
		// as 25.
		ObjTestCoverage coverage = Xray.getTestAutomationCoverage("XR", false);

		assertEquals(3, coverage.getstoryTotal());
		assertEquals(2, coverage.getstoryWithFunctionalTestTotal());
		assertEquals(4, coverage.getTestTotal());
		assertEquals(1, coverage.getAutoTestTotal());
		assertEquals("Xray Tools Demo", coverage.getProjectName());
		// These getters are static, so they are read before the next coverage call.
		assertEquals(67, ObjTestCoverage.getTestCoverage());
		assertEquals(25, ObjTestCoverage.getTestAutomationCoverage());

		coverage = Xray.getTestAutomationCoverage("QA", false);
		assertEquals(0, coverage.getTestTotal());
		assertEquals("Quality Board", coverage.getProjectName());
	}

	@Test
	void countsFeasibleCucumberTests()
	{
		assertEquals("2", Xray.getTotalNumberOfCucumberTestsWithAotomationFeasibility());
	}

	@Test
	void issueSummaryAndIssuesOfAType()
	{
		assertEquals("Login with a valid user", Xray.getIssueSummary("XR-2"));
		assertEquals("3", Xray.getTotalNumberOfIssuesByIssueType("XR", "Story"));
		System.setProperty("jira.password", "wrong");
		try
		{
			// A wrong password makes the stub answer 401, which the method reports as "-1".
			assertEquals("-1", Xray.getTotalNumberOfIssuesByIssueType("XR", "Story"));
		}
		finally
		{
			System.clearProperty("jira.password");
		}
	}

	@Test
	void plainJiraReads() throws Exception
	{
		assertTrue(Xray.getPageContent(PropertiesHandler.getJiraHost() + "/rest/api/2/issue/XR-3").contains("\"summary\":\"Logout\""));
		// The indented text has Jackson's " : " separator, unlike the compact page content above.
		assertTrue(Xray.getJsonByServiceUrl("/rest/api/2/field").contains("\"name\" : \"Test Environments\""));

		StandIn.EVENTS.clear();
		Xray.getByServiceUrl("/rest/api/2/issue/XR-404");
		assertTrue(StandIn.logged().contains("Status : 404"));

		JsonNode plans = Xray.getIssuesWithFilter("/rest/api/2/search?jql=issuetype%20=%20'Test%20Plan'");
		assertEquals(2, plans.path("total").asInt());

		String content = Xray.getIssuesWithFilter("/rest/api/2/issue/XR-2").path("fields").path("attachment").get(0).path("content").asText();
		// The content URL points at the stub's download path, and .json is expected to be added to
		// the given name.
		Xray.downloadUrlToFile(content, "downloaded");
		assertEquals("{\"user\": \"anna\"}", Files.readString(testData.resolve("downloaded.json")));

		// Passes as long as no exception escapes.
		TestExecution.getCreateIssueMetadata();
	}

	private static List<String> list(Path folder)
	{
		// Sorted because File.list gives no fixed order.
		List<String> names = new ArrayList<>(List.of(folder.toFile().list()));
		names.sort(null);
		return names;
	}
}
