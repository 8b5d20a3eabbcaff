/*
 * Builds the fetcher, range parameter and sheet hosts for a target whose sheet files already
 * exist, so nothing is downloaded.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class PreCreateFetchTargetFactory extends FetchTargetFactory {

	@Override
	public FetchSheetRange createFetchSheetRange(FetchTarget ft) {
		return new PreCreateFetchSheetRange();
	}

	@Override
	public SheetRangeParam createSheetRangeRaram(FetchTarget ft, String baseFolder) {
		PreCreateFetchTarget fPrecreateTarget = (PreCreateFetchTarget) ft;

		// Width 0 and a null base folder are passed because the pre-created range reads only the
		// file names and the first sheet.
		return new PreCreateSheetRangeParam(fPrecreateTarget.getPreFileNameList(), 0, fPrecreateTarget.fromSheet, null);
	}
	
	@Override
	public SheetHost createSheetHost(FetchTarget ft, int sheetNum, String saveFile,
			ISheetCreateListener scListener) {
		return new PreCreateSheetHost(sheetNum, saveFile);
	}
}
