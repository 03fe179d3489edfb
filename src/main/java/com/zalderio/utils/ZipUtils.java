package com.zalderio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder with java.util.zip.
 */
public class ZipUtils 
{
	/**
	 * Every file under the folder, recursively, becomes an entry named by its path relative to the
	 * folder.
	 */
	public static void zipFolder(String folder, String zipFile)
	{
		Path source = Paths.get(folder);
		try (Stream<Path> walk = Files.walk(source); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(zipFile))))
		{
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for(Path file : files)
			{
				zip.putNextEntry(new ZipEntry(source.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
			LogXray.info("Zipped " + files.size() + " files of " + folder + " into " + zipFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
