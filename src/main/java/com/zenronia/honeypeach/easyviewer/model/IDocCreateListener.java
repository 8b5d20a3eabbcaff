/*
 * Callbacks that report the build of a whole document: its start, each finished sheet, the known
 * sheet count, its completion, and errors with sheet positions.
 */
package com.zenronia.honeypeach.easyviewer.model;

public interface IDocCreateListener {
	public abstract void onDocCreateBegin();
	public abstract void onDocCreateFinished();
	public abstract void onDocCreateError(int ErrorType, int fromSheet, int currentSheets, int totalSheets);
	public abstract void onFetchSheetRangeCompleteFinished(int totalSheets);
	public abstract void onDocCreateSheetFinished(int sheetID, int fromSheet, int currentSheets);
}
