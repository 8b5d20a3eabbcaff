/*
 * Makes one sheet image by downloading it through a document client into the host's save file,
 * then reports the result to a sheet listener. startCreate runs the download on the calling thread
 * and moves the state from creating to either finished or error. stopCreate sets a flag that
 * blocks later starts and tells the converter to leave its retry loop, so a running start then
 * reports an error.
 */
package com.zenronia.honeypeach.easyviewer.model;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

public class GTargetSheetHost extends SheetHost {
	private DocsClient client;
	private String resID;
	private int width;
	private ISheetCreateListener scListener;
	private GDocsSheet2ImageConvert mDocSheetConvert;
	private boolean mBStop;

	public GTargetSheetHost(int sheetID, String fileName,
							DocsClient client, String resID, int width,
							ISheetCreateListener scListener) {
		super(sheetID, fileName);
		this.client = client;
		this.resID = resID;
		this.width = width;
		this.scListener = scListener;
		
		mDocSheetConvert = new GDocsSheet2ImageConvert(this.client);
		mBStop = false;
	}

	@Override
	public void startCreate() {
		int ret;

		if (!mBStop) {
			mSHState = SheetCreateState.SCS_Creating;
			// The converter counts pages from one, so sheet ID 0 is asked for as page 1.
			ret = mDocSheetConvert.DLToFile(resID, mSaveFileName, width, mSheetID + 1, TIMES);
			
			if (ret == ConvertError.Err_None) {
				mSHState = SheetCreateState.SCS_CreateFinished;
				scListener.onSheetCreateFinished(mSheetID);
			}
			else {
				mSHState = SheetCreateState.SCS_CreateError;
				scListener.onSheetCreateError(mSheetID);
			}
		}
	}

	@Override
	public void stopCreate() {
		mBStop = true;
		mDocSheetConvert.stopDLToFile();
	}

}
