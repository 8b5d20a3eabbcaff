/*
 * A fetch target of the pre-created type, which holds a list of existing sheet file names by
 * reference.
 */
package com.zenronia.honeypeach.easyviewer.model;

import java.util.List;

public class PreCreateFetchTarget extends FetchTarget {
	private List<String> preFileNameList;
	
	public PreCreateFetchTarget(List<String> fileNameList) {
		preFileNameList = fileNameList;
	}
	
	@Override
	public int getTargetType() {
		return FetchTargetType.PreCreateTarget;
	}
	
	public List<String> getPreFileNameList() {
		return preFileNameList;
	}
}
