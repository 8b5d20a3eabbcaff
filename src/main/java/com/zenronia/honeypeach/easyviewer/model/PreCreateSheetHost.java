package com.zenronia.honeypeach.easyviewer.model;

public class PreCreateSheetHost extends SheetHost {

	protected PreCreateSheetHost(int sheetID, String fileName) {
		super(sheetID, fileName);
		// the sheet file already exists, so the host starts out done
		mSHState = SheetCreateState.SCS_CreateFinished;
	}

	/**
	 * Nothing is fetched here, so no listener is ever notified.
	 */
	@Override
	public void startCreate() {
	}

	@Override
	public void stopCreate() {
	}
}
