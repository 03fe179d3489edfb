/*
 * Checks GitHelper and LogXray by what they send to log4j, read back through the events that
 * StandIn records.
 */
package com.zalderio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalderio.StandIn;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UtilsTest
{
	@BeforeAll
	static void catchTheLog() throws Exception
	{
		StandIn.start();
	}

	@Test
	void gitHelperListsTheRemoteTagsOfTheFixedRepository() throws Exception
	{
		// GitHelper's fixed path C:/dev/... is relative here, under the working folder
		File drive = new File("C:");
		File origin = new File("C:/dev/temp_git_project/origin");
		String tagId;
		try
		{
			// Builds a source repository with one empty commit tagged v1.0, then a second
			// repository whose remote origin points at it. GitHelper is expected to log each
			// remote tag as "ref -> id", then "END!!!", then the opened qa_poc repository.
			try (Git git = Git.init().setDirectory(origin).call())
			{
				git.commit().setMessage("first").setAllowEmpty(true).call();
				tagId = git.tag().setName("v1.0").call().getObjectId().name();
			}
			try (Git git = Git.init().setDirectory(new File("C:/dev/temp_git_project/qa_poc")).call())
			{
				StoredConfig config = git.getRepository().getConfig();
				config.setString("remote", "origin", "url", origin.getAbsolutePath());
				config.save();
			}
			StandIn.EVENTS.clear();
			GitHelper.gitMethod();
			GitHelper.openRepository();
			List<String> logged = StandIn.logged();
			assertEquals(List.of("refs/tags/v1.0 -> " + tagId, "END!!!"), logged.subList(0, 2));
			assertTrue(logged.get(2).startsWith("Repository[") && logged.get(2).contains("qa_poc"));
		}
		finally
		{
			// Removes the whole relative C: folder even when an assertion fails, so the next run
			// starts without repositories.
			FileUtils.deleteDirectory(drive);
		}
	}

	@Test
	void logSwitchPassesMessagesAtTheirLevelOrNone()
	{
		StandIn.EVENTS.clear();
		LogXray.error("e");
		LogXray.warn("w");
		LogXray.fatal("f");
		LogXray.info("i");
		// Logging is switched off through a system property because PropertiesHandler reads it on
		// every call; clearing it in finally restores the file's value for later tests.
		System.setProperty("logger.activated", "false");
		try
		{
			LogXray.error("off");
			LogXray.info("off");
		}
		finally
		{
			System.clearProperty("logger.activated");
		}
		// Each level arrives unchanged, and neither "off" message is recorded.
		assertEquals(List.of(Level.ERROR + " e", Level.WARN + " w", Level.FATAL + " f", Level.INFO + " i"),
				StandIn.EVENTS.stream().map(event -> event.getLevel() + " " + event.getRenderedMessage()).collect(Collectors.toList()));
	}
}
