/*
 * Contract for fetchers that count a document's pages: fetchDocsNumbers first, then
 * continuefetchDocsNumbers where offered, and stopFetchRange to cancel. Counts are nonnegative.
 */
package com.zenronia.honeypeach.easyviewer.model;

import java.util.List;

public abstract class FetchSheetRange
{

	protected static final int TIMES = 3;// 重試次數

	protected static final String GDOCVIEWER = "http://docs.google.com/viewer?";
	protected static final int TRYRANGE = 60;


	/**
	 * Placeholder count returned while the real range is still unknown.
	 */
	protected static final int VirtualSheetRange = 15;

	/**
	 * Every code is negative, so it never collides with a page count.
	 */
	public static final int Err_FetchSheet_OK = -200;
	public static final int Err_FetchSheet_NotFound = -404;
	public static final int Err_CPExcep = -500;
	public static final int Err_IOExcep = -1000;
	public static final int Err_Other = -1500;
	public static final int Err_Stoped = -2000;


	abstract public int fetchDocsNumbers(SheetRangeParam param);

	abstract public void stopFetchRange();

	abstract public boolean hasContinueFetch();

	abstract public int continuefetchDocsNumbers();
	abstract public boolean hasPreCreateSheetHost();
	abstract public List<SheetHost>  getPreCreateSheetHost();	
}
