/*
 * Abstract base holding a sheet's ID in its document, the saved image path that PreviewCreator
 * decodes, and a creation state that starts at SCS_Ready; subclasses implement starting and
 * stopping image generation.
 */
package com.zenronia.honeypeach.easyviewer.model;

/**
 * 用于统一不同格式工作表的派生容器
 */
public abstract class SheetHost 
{
	protected int	mSheetID;	// 从属于的Doc里面的ID
	protected String	mSaveFileName;	
	
	// 管理工作表生成相关信息
	public class SheetCreateState
	{
		public static final int	SCS_Ready = 0x00000000;
		public static final int	SCS_Creating = 0x00010000;
		public static final int	SCS_CreateFinished = 0x00020000;
		public static final int	SCS_CreateError = 0x00030000;
	}
	/**
	 * The constructor sets this to SCS_Ready, and only subclasses can change it.
	 */
	protected int	mSHState;
	
	protected static final int TIMES = 3;	
	
	protected SheetHost(int sheetID, String fileName)
	{
		mSheetID = sheetID;
		mSaveFileName = fileName;
		mSHState = SheetCreateState.SCS_Ready;
	}
	
	public abstract void startCreate();	// 工作表图片生成
	public abstract void stopCreate();	// 工作表图片生成停止
	
	public int getSheetID()
	{
		return mSheetID;
	}
	
	public int getCreateState()
	{
		return mSHState;
	}
	
	public String getSavePath()
	{
		return mSaveFileName;
	}
}
