/*
 * A separator whose text is the given directory's path, read once when it is built.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import java.io.File;

public class FolderNameSeparator extends FESeparator {
	
	private String mFolderName;
	
	public FolderNameSeparator(File dir){
		mFolderName = dir.getPath();
	}

	@Override
	public String getSeparatorText() {
		return mFolderName;
	}

}
