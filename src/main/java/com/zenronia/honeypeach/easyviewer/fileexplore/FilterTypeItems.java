/*
 * Groups a list of files with a filter type value and their parent directory.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import java.io.File;
import java.util.List;

public class FilterTypeItems {
	public int filterType;
	public List<File> items;
	public File parent;
	
}
