/*
 * Shared by the test classes, each of which calls start() from @BeforeAll. The synchronized null
 * check makes every call after the first return the same stub, so port 8080 is bound once per JVM.
 * Tests clear EVENTS, call the library, then read the messages back through logged().
 */
package com.zalderio;

import com.zalderio.config.PropertiesHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import jirastub.JiraXrayStub;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Starts the Jira + Xray stand-in once for the test JVM, makes the folders that the settings name,
 * and keeps every event that reaches log4j.
 */
public class StandIn
{
	public static final List<LoggingEvent> EVENTS = new CopyOnWriteArrayList<>();
	private static JiraXrayStub stub;

	public static synchronized JiraXrayStub start() throws IOException
	{
		if (stub == null)
		{
			stub = new JiraXrayStub("stubs/jira-data.json");
			stub.start();
			for (String folder : new String[] { PropertiesHandler.getFeatureFilesFolder(), PropertiesHandler.getTestDataFolder(), PropertiesHandler.getZipReportsFolder() })
			{
				new File(folder).mkdirs();
			}
			// Added inside the null check, so the root logger gets one recording appender; a
			// second one would record each event twice.
			Logger.getRootLogger().addAppender(new AppenderSkeleton()
			{
				protected void append(LoggingEvent event)
				{
					EVENTS.add(event);
				}

				public void close()
				{
				}

				public boolean requiresLayout()
				{
					return false;
				}
			});
		}
		return stub;
	}

	public static List<String> logged()
	{
		return EVENTS.stream().map(LoggingEvent::getRenderedMessage).collect(Collectors.toList());
	}
}
