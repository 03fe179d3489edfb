/*
 * Opens a local Git repository through JGit and logs either the tags listed on its remote or the
 * repository itself. gitMethod authenticates with the username and password from the properties.
 * Both methods close the repository when their try block ends, and both only print their
 * exceptions.
 */
package com.zalderio.utils;

import com.zalderio.config.PropertiesHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class GitHelper {
	
	public static void gitMethod()
	{
	// Closing the repository releases its files; the Git wrapper holds nothing of its own.
	try (Repository repo = new FileRepositoryBuilder()
	        .setGitDir(new File("C:/dev/temp_git_project/qa_poc/.git"))
	        .build()) {
	    Ref head = repo.exactRef("master");
	    Git git = new Git(repo);
	    CredentialsProvider cp = new UsernamePasswordCredentialsProvider(PropertiesHandler.getJiraUsername(), PropertiesHandler.getJiraPassword());
	 
	    // Asks the remote named origin for tags only, leaving out branch heads.
	    Collection<Ref> remoteRefs = git.lsRemote()
	    	    		.setCredentialsProvider(cp)
	    	    		.setRemote("origin")
	    	    		.setTags(true)
	    	    		.setHeads(false)
	    	    		.call();
	    	    
	    	    
	    for (Ref ref : remoteRefs) {
	        // Each logged line pairs the full ref name with its object id in hex.
	        LogXray.info(ref.getName() + " -> " + ref.getObjectId().name());
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (GitAPIException e) {
		e.printStackTrace();
	}
	
	// Sits outside the try, so it is logged whether or not the listing succeeded.
	LogXray.info("END!!!");

	}
	
	
public static void openRepository()
{
    	
	try (Repository existingRepo = new FileRepositoryBuilder()
	      .setGitDir(new File("C:/dev/temp_git_project/qa_poc/.git"))
	      .build()) {
	    LogXray.info(existingRepo.toString());
	} catch (IOException e) {
		e.printStackTrace();
	}
    
    
}
}
