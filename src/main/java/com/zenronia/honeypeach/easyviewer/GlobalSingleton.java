/*
 * Lazily created single instance that holds the shared DocHost. ActRemoteURL stores, reuses and
 * clears it across requests.
 */
package com.zenronia.honeypeach.easyviewer;

import com.zenronia.honeypeach.easyviewer.model.DocHost;

public class GlobalSingleton 
{
	private static GlobalSingleton globalHolder = null;
	
	private GlobalSingleton()
	{
		
	}
	
	public static GlobalSingleton instance()
	{
		if (globalHolder == null)
		{
			globalHolder = new GlobalSingleton();
		}
		return globalHolder;
	}
	
	
	private DocHost mDocsHost = null;
	
	public void setDocsHost(DocHost client)
	{
		this.mDocsHost = client;
	}
	
	public DocHost getDocsHost()
	{
		return this.mDocsHost;
	}
}
