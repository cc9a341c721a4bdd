/* Stand-in for TI's FileUtilsGen file helpers. */
package com.ti.education.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers: temporary folders, extensions and copies.
 */
public class FileUtilsGen {
	/**
	 * Creates a new folder in the parent, or in the system temp folder when the parent is null.
	 * 
	 * @return the folder; one that does not exist when it could not be made
	 */
	public static File createTmpFolder(String prefix, String suffix, File parent) {
		try {
			File folder = File.createTempFile(prefix, suffix, parent);
			folder.delete();
			folder.mkdir();
			return folder;
		} catch (IOException e) {
			return new File(parent, prefix + suffix);
		}
	}

	/**
	 * Creates a new folder whose name starts with the name in the system temp folder.
	 */
	public static File createTmpFolder(String name) {
		return createTmpFolder(name, "", null);
	}

	/**
	 * @return the extension with its dot, or null when the name has none
	 */
	public static String getExtension(String name) {
		String fileName = new File(name).getName();
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? null : fileName.substring(dot);
	}

	public static void fileCopy(String from, String to) throws IOException {
		Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
