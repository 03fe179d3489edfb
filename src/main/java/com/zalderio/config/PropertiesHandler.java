/*
 * Supplies the Jira credentials, proxy URL, Xray keys, on/off switches and folder paths, one key
 * per getter, all through getProperty. The file is loaded on the first call of any getter. System
 * properties are checked on every call, so a test can override a setting with System.setProperty
 * and restore the file's value with clearProperty.
 */
package com.zalderio.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings from config.properties in the working folder, read once; a Java system property of the
 * same key, when set, takes the place of the file's value.
 */
public class PropertiesHandler 
{
	private static Properties properties = null;
	
	private static String getProperty(String key)
	{
		if(properties == null)
		{
			properties = new Properties();
			try (FileInputStream input = new FileInputStream("config.properties"))
			{
				properties.load(input);
			}
			catch (IOException e)
			{
				// A missing or unreadable file only prints a stack trace; properties stays empty
				// but non-null, so the file is never retried and every key falls back to a system
				// property or null.
				e.printStackTrace();
			}
		}
		return System.getProperty(key, properties.getProperty(key));
	}
	
	private static boolean isTrue(String key)
	{
		// Case matters: only the exact text "true" switches a feature on, and "TRUE", "yes" or a
		// missing key give false.
		return "true".equals(getProperty(key));
	}
	
	public static String getJiraHost()
	{
		return getProperty("jira.host");
	}
	
	public static String getJiraUsername()
	{
		return getProperty("jira.username");
	}
	
	public static String getJiraPassword()
	{
		return getProperty("jira.password");
	}
	
	public static String getProxyURL()
	{
		return getProperty("proxy.url");
	}
	
	public static String getXrayProjectKey()
	{
		return getProperty("xray.project.key");
	}
	
	public static String getXrayTestExecutionKey()
	{
		return getProperty("xray.test.execution.key");
	}
	
	public static boolean isCreateNewTestExecutionEnabled()
	{
		return isTrue("xray.create.new.test.execution");
	}
	
	public static boolean isXrayTools_ExportingTestActivated()
	{
		return isTrue("xraytools.exporting.test.activated");
	}
	
	public static boolean isSavingResultsXrayActivated()
	{
		return isTrue("saving.results.xray.activated");
	}
	
	public static boolean isLoggerActivated()
	{
		return isTrue("logger.activated");
	}
	
	public static String getFeatureFilesFolder()
	{
		return getProperty("feature.files.folder");
	}
	
	public static String getTestDataFolder()
	{
		return getProperty("test.data.folder");
	}
	
	public static String getZipReportsFolder()
	{
		return getProperty("zip.reports.folder");
	}
}
