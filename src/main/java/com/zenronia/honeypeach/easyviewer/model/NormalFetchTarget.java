/*
 * A fetch target of the normal type, which names its document by a plain URL.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class NormalFetchTarget extends FetchTarget {
	private String mUrl;
	
	public NormalFetchTarget(String url) {
		mUrl = url;
	}
	
	@Override
	public int getTargetType() {
		return FetchTargetType.NormalTarget;
	}
	
	public String getURL() {
		return mUrl;
	}
}
