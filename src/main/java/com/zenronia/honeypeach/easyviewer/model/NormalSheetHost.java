/*
 * Makes one sheet image by downloading a prepared address into the save file, with up to TIMES
 * tries, and reports success or failure to the listener. stopCreate sets a flag that blocks later
 * starts and makes the converter stop retrying, so a stopped download is reported as an error.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class NormalSheetHost extends SheetHost {
	private String mFetchURL;
	private ISheetCreateListener mSCListener;
	private NormalSheet2ImageConvert mDocSheetConvert ;
	private boolean mBStop;
	
	public NormalSheetHost(int pageID, String uri, String fileName,
							ISheetCreateListener scListener) {
		super(pageID, fileName);
		mSCListener = scListener;
		mFetchURL = uri;
		mDocSheetConvert = new NormalSheet2ImageConvert();
		mBStop = false;
	}

	@Override
	public void startCreate() {
		int ret;
		if (!mBStop) {
			mSHState = SheetCreateState.SCS_Creating;
			// The converter's retrying download never reads its context argument, so null is
			// passed.
			ret = mDocSheetConvert.DLToFile(null, mFetchURL, mSaveFileName, TIMES);
			
			if (ret == ConvertError.Err_None) {
				mSHState = SheetCreateState.SCS_CreateFinished;
				mSCListener.onSheetCreateFinished(mSheetID);
			}
			else {
				mSHState = SheetCreateState.SCS_CreateError;
				mSCListener.onSheetCreateError(mSheetID);
			}
		}
	}

	@Override
	public void stopCreate() {
		mBStop = true;
		mDocSheetConvert.stopDLToFile();
	}
}
