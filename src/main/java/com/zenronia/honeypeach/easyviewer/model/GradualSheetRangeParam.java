/*
 * Carries the source document URI along with the width, first sheet and base folder that the base
 * range parameter holds.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class GradualSheetRangeParam extends SheetRangeParam {
	private String uri;
	
	public GradualSheetRangeParam(String strUri, int targetWidth, int fromSheet, String baseFolder) {
		super(targetWidth, fromSheet, baseFolder);
		this.uri = strUri;
	}
	
	public String getUri() {
		return uri;
	}
}
