/*
 * Callbacks that report whether a single sheet, named by its ID, was created or failed.
 */
package com.zenronia.honeypeach.easyviewer.model;

public interface ISheetCreateListener {
	public abstract void onSheetCreateFinished(int sheetID);
	public abstract void onSheetCreateError(int sheetID);
}
