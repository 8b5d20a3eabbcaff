/*
 * Carries the list of existing sheet file names, held by reference, along with the fields of the
 * base range parameter.
 */
package com.zenronia.honeypeach.easyviewer.model;

import java.util.List;

public class PreCreateSheetRangeParam extends SheetRangeParam {
	private List<String> preFileNameList;
	
	public PreCreateSheetRangeParam(List<String> fileNameList, int targetWidth, int fromSheet, String baseFolder) {
		super(targetWidth, fromSheet, baseFolder);
		preFileNameList = fileNameList;
	}

	public List<String> getPreFileNameList() {
		return preFileNameList;
	}
}
