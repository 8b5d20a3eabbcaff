/*
 * Fetch target for a Google Docs resource. It holds the resource id, the DocsClient used to reach
 * it, and a single-page flag that starts false.
 */
package com.zenronia.honeypeach.easyviewer.model;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

public class GDocsFetchTarget extends FetchTarget
{
	private String					mResID;
	private DocsClient				mClient;
	private	boolean					mBSinglePage;
	
	public GDocsFetchTarget(String resID,DocsClient client)
	{
		super();
		mResID	=  resID;
		mClient = client;
		
		//デフォルトでマルチページとする
		mBSinglePage = false;
	}
	
	@Override
	public int getTargetType()
	{
		return FetchTargetType.GDocsTarget;
	}
	
	public String getResID()
	{
		return mResID;
	}
	
	public DocsClient getDocsClient()
	{
		return mClient;
	}

	/**
	 * GDocsFetchTargetFactory reads this flag when it builds the range fetcher.
	 */
	public void setSinglePageStatus(boolean bSinglePage)
	{
		mBSinglePage = bSinglePage;
	}
	
	public boolean isSinglePage()
	{
		return mBSinglePage;
	}
	
}
