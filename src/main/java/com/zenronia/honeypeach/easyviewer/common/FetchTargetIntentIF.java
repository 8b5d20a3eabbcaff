/*
 * Keys and values for intent extras that describe what to fetch: an external URL, the kind of
 * fetch target, single or multi page, a name list and a resource id.
 */
package com.zenronia.honeypeach.easyviewer.common;

public class FetchTargetIntentIF {

	public static final int ValueMultiPage			= 0;
	public static final int ValueSinglePage			= 1;
	
	public static final String KeyExtURL				= "EXTURL";
	public static final String KeyFetchTarget			= "FT";
	public static final String KeySinglePage			= "SP";
	public static final String KeyNameList			= "NL";
	
	public static final int ValueFetchTarget_Normal	= 0;
	public static final int ValueFetchTarget_GDocs		= 1;
	public static final int ValueFetchTarget_PreCreate = 2;
	
	public static final String KeyResID				= "RESID";


}
