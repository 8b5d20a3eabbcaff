/*
 * Creates, for one kind of FetchTarget, its page-range fetcher, its range parameters and each
 * sheet's host.
 */
package com.zenronia.honeypeach.easyviewer.model;

public abstract class FetchTargetFactory
{
	abstract public FetchSheetRange			createFetchSheetRange(FetchTarget target);
	abstract public SheetRangeParam			createSheetRangeRaram(FetchTarget target, String baseFolder);
	abstract public SheetHost createSheetHost(FetchTarget target,int idx,String pngFileName,ISheetCreateListener listener);
}
