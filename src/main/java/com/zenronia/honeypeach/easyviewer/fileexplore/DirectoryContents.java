/*
 * Holds one directory scan, split into folder items and file items.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import java.util.List;

public class DirectoryContents {
	public List<FileItem> listDir;
	public List<FileItem> listFile;
}
