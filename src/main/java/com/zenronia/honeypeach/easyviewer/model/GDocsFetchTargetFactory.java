/*
 * Builds the Google Docs versions of the fetch objects. Each method casts its target to
 * GDocsFetchTarget, so any other subtype throws ClassCastException.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class GDocsFetchTargetFactory extends FetchTargetFactory
{
	@Override
	public FetchSheetRange	createFetchSheetRange(FetchTarget target)
	{
		GDocsFetchTarget gdocsTarget = (GDocsFetchTarget)target;
		return new FetchGTargetSheetRange(gdocsTarget.getDocsClient(),gdocsTarget.isSinglePage());
	}
	
	@Override
	public SheetRangeParam	createSheetRangeRaram(FetchTarget target, String baseFolder)
	{
		GDocsFetchTarget gdocsTarget = (GDocsFetchTarget)target;
		// Passes outSheetWidth and fromSheet from the target; toSheet is not passed on.
		return new GDocsSheetRangeParam(gdocsTarget.getResID(),gdocsTarget.outSheetWidth,gdocsTarget.fromSheet,baseFolder);
	}
	
	@Override
	public SheetHost createSheetHost(FetchTarget target,int idx,String pngFileName,ISheetCreateListener listener)
	{
		GDocsFetchTarget gdocsTarget = (GDocsFetchTarget)target;
		// Every sheet host gets the same client, resource id and width.
		return new GTargetSheetHost(idx,pngFileName,gdocsTarget.getDocsClient(),gdocsTarget.getResID(),gdocsTarget.outSheetWidth,listener);
	}
}
