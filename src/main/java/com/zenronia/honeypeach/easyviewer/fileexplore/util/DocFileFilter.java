/*
 * Accepts names ending in lowercase ".doc", ignoring the directory; "a.docx" and "A.DOC" are both
 * rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class DocFileFilter implements FilenameFilter {

	public DocFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".doc")) {
			return true;
		} else {
			return false;
		}
	}
}
