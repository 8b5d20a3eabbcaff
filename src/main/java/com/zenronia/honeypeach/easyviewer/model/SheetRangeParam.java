/*
 * Bundles a target width, a starting sheet index and a base folder; the values are fixed at
 * construction and only readable through getters.
 */
package com.zenronia.honeypeach.easyviewer.model;

/**
 * 工作表范围查询参数
 */
public class SheetRangeParam 
{
	protected int mTargetWidth;
	protected int mFromSheet;
	protected String mBaseFolder;
	
	public SheetRangeParam(int targetWidth, int fromSheet, String baseFolder)
	{
		this.mTargetWidth = targetWidth;
		this.mFromSheet = fromSheet;
		this.mBaseFolder = baseFolder;
	}
	
	public int getTargetWidth()
	{
		return this.mTargetWidth;
	}
	
	public int getFromSheet()
	{
		return this.mFromSheet;
	}
	
	public String getBaseFolder()
	{
		return this.mBaseFolder;
	}
}
