/*
 * Static helpers to build a File from a folder path and a name, and to read the extension of a
 * file name.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;

public class FileUtils {

	/**
	 * The file named name inside the folder curdir; null when either is missing.
	 */
	public static File getFile(String curdir, String name) {
		if (curdir == null || name == null) {
			return null;
		}
		return new File(curdir, name);
	}

	/**
	 * The extension with its leading dot, e.g. "a.pdf" gives ".pdf"; "" when there is none.
	 */
	public static String getExtension(String filename) {
		// Only the last dot counts, so "a.tar.gz" gives ".gz"; a null filename throws.
		int dot = filename.lastIndexOf(".");
		return (dot >= 0) ? filename.substring(dot) : "";
	}
}
