/*
 * Serves a range built from sheet files that already exist. Fetching the count creates one
 * finished host per file name, numbered on from the first sheet, and reports that there is nothing
 * more to fetch. getPreCreateSheetHost returns null until fetchDocsNumbers has run.
 */
package com.zenronia.honeypeach.easyviewer.model;

import java.util.ArrayList;
import java.util.List;

public class PreCreateFetchSheetRange extends FetchSheetRange {
	
	private PreCreateSheetRangeParam mParam;
	private List<SheetHost> mPreCreateSheetHostList = null;
	
	@Override
	public int fetchDocsNumbers(SheetRangeParam param) {
		mParam = (PreCreateSheetRangeParam)param;
		
		int retPages = mParam.getPreFileNameList().size();
		
		mPreCreateSheetHostList = new ArrayList<SheetHost>(retPages);
		for (int i = 0; i < retPages; i++) {
			// For example, fromSheet 2 with three names gives hosts with IDs 2, 3 and 4.
			mPreCreateSheetHostList.add(new PreCreateSheetHost(mParam.getFromSheet() + i, mParam.getPreFileNameList().get(i)));
		}

		return retPages;
	}

	@Override
	public boolean hasContinueFetch() {
		return false;
	}

	@Override
	public boolean hasPreCreateSheetHost() {
		return true;
	}
	
	@Override
	public List<SheetHost> getPreCreateSheetHost() {
		return mPreCreateSheetHostList;
	}

	@Override
	public int continuefetchDocsNumbers() {
		return 0;
	}
	
	@Override
	public void stopFetchRange() {
		Logging.i(Logging.RANGE, "StopFetch ");
	}
}
