/*
 * Accepts names ending in lowercase ".ppt", ignoring the directory; "a.pptx" and "A.PPT" are both
 * rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class PptFileFilter implements FilenameFilter {

	public PptFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".ppt")) {
			return true;
		} else {
			return false;
		}
	}
}
