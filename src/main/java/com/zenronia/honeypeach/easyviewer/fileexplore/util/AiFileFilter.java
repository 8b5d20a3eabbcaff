/*
 * Accepts a name only when it ends in lowercase ".ai", ignoring the directory; "a.AI" is rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class AiFileFilter implements FilenameFilter {

	public AiFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".ai")) {
			return true;
		} else {
			return false;
		}
	}
}
