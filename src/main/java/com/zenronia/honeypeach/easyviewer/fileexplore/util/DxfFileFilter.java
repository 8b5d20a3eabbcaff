/*
 * Accepts a name only when it ends in lowercase ".dxf", ignoring the directory; "a.DXF" is
 * rejected.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore.util;

import java.io.File;
import java.io.FilenameFilter;

public class DxfFileFilter implements FilenameFilter {

	public DxfFileFilter() {
		super();
	}

	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".dxf")) {
			return true;
		} else {
			return false;
		}
	}
}
