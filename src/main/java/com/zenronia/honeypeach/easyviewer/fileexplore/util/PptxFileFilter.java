/*
 * Accepts names ending in lowercase ".pptx", ignoring the directory; matching is case-sensitive,
 * so "A.PPTX" fails.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class PptxFileFilter implements FilenameFilter {

	public PptxFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".pptx")) {
			return true;
		} else {
			return false;
		}
	}
}
