package com.zenronia.honeypeach.easyviewer.fileexplore;

// Supplies the text shown on a separator row in the file list
public abstract class FESeparator {
	
	
	/**
	 * Text for the separator row; called each time the adapter binds that row.
	 */
	public abstract String getSeparatorText();

}
