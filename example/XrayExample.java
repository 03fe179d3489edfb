/*
 * Example: how a test-automation project calls this library. Run it while the Jira + Xray stand-in
 * runs: mvn -q test-compile exec:java -Dexec.mainClass=XrayExample
 */
import com.zalderio.config.PropertiesHandler;
import com.zalderio.xray.ObjTestCoverage;
import com.zalderio.xray.TestExecution;
import com.zalderio.xray.XRAY_CONFIG;
import com.zalderio.xray.Xray;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class XrayExample
{
	public static void main(String[] args) throws Exception
	{
		// the library writes into these folders, so the caller has them
		String report = "target/report";
		for (String folder : new String[] { PropertiesHandler.getFeatureFilesFolder(), PropertiesHandler.getTestDataFolder(), PropertiesHandler.getZipReportsFolder(), report })
		{
			new File(folder).mkdirs();
		}
		String testExecKey = TestExecution.getTestExecution().getTestExecutionKey();
		Xray.writeResultsForSingleTest(testExecKey, "XR-2", XRAY_CONFIG.TEST_STATUS_PASS, "2026-12-16T10:00:00+01:00", "2026-12-16T10:02:00+01:00");
		Xray.getResultsForSingleTest("XR-2", testExecKey);

		Xray.exportCucumberTestsFromXray();

		ObjTestCoverage coverage = Xray.getTestAutomationCoverage(PropertiesHandler.getXrayProjectKey(), false);
		System.out.println("Project: " + coverage.getProjectName());
		System.out.println("Test coverage: " + ObjTestCoverage.getTestCoverage() + "% of " + coverage.getstoryTotal() + " stories");
		System.out.println("Test automation coverage: " + ObjTestCoverage.getTestAutomationCoverage() + "% of " + coverage.getTestTotal() + " tests");

		Files.writeString(Path.of(report, "index.html"), "<html><body>XR-2 passed</body></html>");
		Xray.attachFileToJiraIssue(report, testExecKey);
	}
}
