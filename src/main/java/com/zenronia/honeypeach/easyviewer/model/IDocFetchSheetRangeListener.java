/*
 * Callbacks that report the start, result or error of finding out how many sheets a document has.
 */
package com.zenronia.honeypeach.easyviewer.model;

public interface IDocFetchSheetRangeListener {
	public abstract void onDocFetchRangeBegin();
	public abstract void onDocFetchRangeFinished(int totalSheets, SheetMeasure calcuSheetMeasure, boolean hasContinue);
	public abstract void onDocFetchRangeError(int errorType);
}
