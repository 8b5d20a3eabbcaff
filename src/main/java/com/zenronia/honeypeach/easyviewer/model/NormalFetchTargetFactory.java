/*
 * Builds the parts needed to fetch a document by URL. These are a gradual range fetcher, a range
 * parameter made from the target's URL, width and first sheet, and sheet hosts. Each host's
 * download address asks the online document viewer for one page as an image.
 */
package com.zenronia.honeypeach.easyviewer.model;

import android.net.Uri;

public class NormalFetchTargetFactory extends FetchTargetFactory {
	private static final String GDOCVIEWER = "http://docs.google.com/viewer?";

	// fetches one sheet as an image
	private static final String FETCHPNG_PREFIX = GDOCVIEWER + "a=bi&url=";
	private static final String SHEETRANGE_PREFIX = "&pagenumber=";
	private static final String SHEETWIDTH_PREFIX = "&w=";	

	@Override
	public FetchSheetRange createFetchSheetRange(FetchTarget ft) {
		return new FetchGradualSheetRange();
	}

	@Override
	public SheetRangeParam createSheetRangeRaram(FetchTarget ft, String baseFolder) {
		NormalFetchTarget nft = (NormalFetchTarget) ft;
		
		return new GradualSheetRangeParam(nft.getURL(), nft.outSheetWidth, nft.fromSheet, baseFolder);
	}

	@Override
	public SheetHost createSheetHost(FetchTarget ft, int sheetNum, String saveFile,
									 ISheetCreateListener scListener) {
		NormalFetchTarget nft = (NormalFetchTarget) ft;
		// The source URL is percent-encoded because it goes into the viewer address as a query
		// value. For example, sheet 0 at width 800 ends in &pagenumber=1&w=800.
		String pageUriPrefix = FETCHPNG_PREFIX + Uri.encode(nft.getURL());
		return new NormalSheetHost(sheetNum, pageUriPrefix + SHEETRANGE_PREFIX + (sheetNum + 1) + SHEETWIDTH_PREFIX + nft.outSheetWidth,
									saveFile, scListener);
	}

}
