/*
 * Holds a sheet page's width and height as public fields, both -1 until set.
 */
package com.zenronia.honeypeach.easyviewer.model;

/**
 * 工作表页面的度量信息
 */
public class SheetMeasure 
{
	public int sheetWidth = -1;
	public int sheetHeight = -1;
	
	public int getSheetWidth() 
	{
		return sheetWidth;
	}
	
	public void setSheetWidth(int pageWidth) 
	{
		this.sheetWidth = pageWidth;
	}
	
	public int getSheetHeight() 
	{
		return sheetHeight;
	}
	
	public void setSheetHeight(int pageHeight) 
	{
		this.sheetHeight = pageHeight;
	}
}
