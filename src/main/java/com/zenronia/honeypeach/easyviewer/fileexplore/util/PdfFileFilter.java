/*
 * Accepts a name only when it ends in lowercase ".pdf", ignoring the directory; "a.PDF" is
 * rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class PdfFileFilter implements FilenameFilter {

	public PdfFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".pdf")) {
			return true;
		} else {
			return false;
		}
	}
}
