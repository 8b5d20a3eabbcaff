/*
 * Accepts a name only when it ends in lowercase ".psd", ignoring the directory; "a.PSD" is
 * rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class PsdFileFilter implements FilenameFilter {

	public PsdFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".psd")) {
			return true;
		} else {
			return false;
		}
	}
}
