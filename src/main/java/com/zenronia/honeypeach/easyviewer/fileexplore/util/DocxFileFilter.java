/*
 * Accepts names ending in lowercase ".docx", ignoring the directory; matching is case-sensitive,
 * so "A.DOCX" fails.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class DocxFileFilter implements FilenameFilter {

	public DocxFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".docx")) {
			return true;
		} else {
			return false;
		}
	}
}
