/*
 * Carries the document resource ID along with the width, first sheet and base folder that the base
 * range parameter holds.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class GDocsSheetRangeParam extends SheetRangeParam {
	private String resID;
	
	public GDocsSheetRangeParam(String resID, int targetWidth, int fromSheet, String baseFolder) {
		super(targetWidth, fromSheet, baseFolder);
		this.resID = resID;
	}

	public String getResID() {
		return resID;
	}

}
