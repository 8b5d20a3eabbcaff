/*
 * Codes returned by FetchTarget.getTargetType to tell target kinds apart.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class FetchTargetType
{
	//一般網頁
	public static final int NormalTarget = 0;
	//GDocs 文件
	public static final int GDocsTarget = 1;
	//PreCreate資源
	public static final int PreCreateTarget = 2;
}
