/*
 * Tracks the render status of each page of a document preview and shows a chosen page in an
 * ImageSwitcher. Render callbacks from the host update a per-page state array and the finished and
 * cancelled flags. loadPage reads that state to show a cancelled image, a progress animation, the
 * decoded page bitmap or an error image. ntyDocsRenderBegin must run before a finished page is
 * loaded, because it fetches the sheet host list that loadPage indexes. Decoded bitmaps are kept
 * two deep, so a bitmap is recycled only when the load after the next one replaces it.
 */
package com.zenronia.honeypeach.easyviewer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.zenronia.honeypeach.easyviewer.R;

import java.util.ArrayList;

/**
 * 预览生成管理器
 */
public class PreviewCreator
{
	/**
	 * 预览生成状态
	 */
	@SuppressWarnings("unused")
	private class PrePageStatus
	{
		/**
		 * These are the values stored in mSheetStateList, and every page starts as Creating.
		 */
		public static final int Creating = 0;
		public static final int CreateFinished = 1;
		public static final int CreateError = 2;
	}
	
	/**
	 * 分级预览抉择
	 */
	@SuppressWarnings("unused")
	private static class PrevSizeDecision
	{
		/**
		 * 抉择出预览生成现使用的分级策略
		 *
		 * @param orgWidth
		 *            生成预览要参照的宽度(亦即计划要在控件中显示的宽度)
		 * @param desWidth
		 *            实际控件可显示的宽度
		 * @return 预览生成现使用的缩小倍率(值是多少就代表生成的预览尺寸比实际控件尺寸缩小多少倍)
		 */
		public static int consult(int orgWidth, int desWidth)
		{
			// This always delegates to strategy5, which returns 1, so loadPage decodes at full
			// size and its inSampleSize branch is not taken.
			return strategy5(orgWidth, desWidth);
		}
		
		private static int strategy5(int orgWidth, int desWidth)
		{
			return 1;	// 不缩小
		}
	}
	
	private Context mContext;
	private ImageView hostIVProgress;	
	private int mTotalSheet;
	/**
	 * mRWidth and mSWidth are passed to PrevSizeDecision.consult as orgWidth and desWidth.
	 */
	private int mRWidth; 
	private int mSWidth;

	// 保存Page是否生成的标志的集合
	private int[] mSheetStateList;
	
	private DocHost mDocsHost;
	/**
	 * This is null until ntyDocsRenderBegin, and it is indexed by page index in loadPage.
	 */
	private ArrayList<SheetHost> mSheetHostList;
	
	private Bitmap mCurBitmap;
	/**
	 * Holds the bitmap shown before the current one, which the switcher's other view may still be
	 * drawing.
	 */
	private Bitmap mOldBimap;
	
	private boolean bCreateCancelled;
	private boolean bDocCreateFinished;
	
	public PreviewCreator(Context context, ImageView ivProgress, int totalPage, DocHost client, int rWidth, int sWidth)
	{
        mContext = context;
        hostIVProgress = ivProgress;
		mTotalSheet = totalPage;
		mDocsHost = client;
		mRWidth = rWidth;
		mSWidth = sWidth;
		
		// The array is sized to the initial page count; ntyFetchSheetRangeCompleteFinished may
		// grow it but never shrinks it.
		mSheetStateList = new int[mTotalSheet];
		for(int i=0; i<mTotalSheet; i++) {
			mSheetStateList[i] = PrePageStatus.Creating;
		}
		
		mCurBitmap = null; 
		mOldBimap = null;
		
		bCreateCancelled = false;
		bDocCreateFinished = false;
	}
	
	
	public void ntyDocsRenderBegin()
	{
		Logging.i("PREVIEW", "RenderBegin");
		
		mSheetHostList = mDocsHost.getSheetHostList();
	}
	
	public void ntyDocsRenderPageFinished(int pageNumber)
	{
		Logging.i("PREVIEW", "Page" + pageNumber + " finished");
		
		// pageNumber is used directly as an index, so it must be below mTotalSheet or an
		// ArrayIndexOutOfBoundsException is thrown.
		mSheetStateList[pageNumber] = PrePageStatus.CreateFinished;
	}
	
	public void ntyDocsRenderFinished()
	{
		bDocCreateFinished = true;
	}
	
	public void ntyDocsRenderError(int error,int pageNumber)
	{
		Logging.i("PREVIEW", "Page" + pageNumber + " error finished");
		
		mSheetStateList[pageNumber] = PrePageStatus.CreateError;
	}
	
	// 扩张默认总页数到实际总页数
	public void ntyFetchSheetRangeCompleteFinished(int realTotal)
	{
		// The array only grows: with 5 pages and realTotal 8, entries 0 to 4 are copied and 5 to 7
		// are set to Creating, while a realTotal of 5 or less changes nothing.
		if (mTotalSheet < realTotal)
		{
			int [] tmpSheetStateList = new int[realTotal];
			for(int i=0; i<mTotalSheet; i++) {
				tmpSheetStateList[i] = mSheetStateList[i];
			}
			for(int i=mTotalSheet; i<realTotal; i++) {
				tmpSheetStateList[i] = PrePageStatus.Creating;
			}
			
			mTotalSheet = realTotal;
			mSheetStateList = tmpSheetStateList;
		}
	}
	
	public void loadPage(ImageSwitcher imgSwitcher, int pageIndex)
	{
		// After cancellation every page not yet finished, including pages that errored, shows the
		// cancelled image, while finished pages still display.
		if (bCreateCancelled && mSheetStateList[pageIndex] != PrePageStatus.CreateFinished)	// 如果抓取被中断了，则显示取消图片
		{
			Logging.i("PREVIEW", "loadPage ResID_Cancelled");
			
			imgSwitcher.setImageResource(ResID_Cancelled);
		}
		else if (mSheetStateList[pageIndex] == PrePageStatus.Creating)
		{
			Logging.i("PREVIEW", "loadPage PrePageStatus.Creating");
			
			imgSwitcher.setImageDrawable(null);
            showAnimProgress(hostIVProgress);
		}
		else if (mSheetStateList[pageIndex] == PrePageStatus.CreateFinished)
		{
			Logging.i("PREVIEW", "loadPage PrePageStatus.CreateFinished");
			
			SheetHost prClient = mSheetHostList.get(pageIndex);
			String strPath = prClient.getSavePath();
			
	        // 按分级策略生成
	        int sample = PrevSizeDecision.consult(mRWidth, mSWidth); 
	    	
			// With loads A, B, C in turn, loading C recycles A and moves B to mOldBimap. If a
			// decode fails, mCurBitmap stays null and the next load skips this rotation.
			if (mCurBitmap != null) {
	    		// 回收再上上次的图，上一次显示的图延迟回收
		    	if (mOldBimap != null) {
		    		mOldBimap.recycle();
		    	}
		    	mOldBimap = mCurBitmap;    			
			}
		        
	    	// 读入并生成尺寸比预期的图片尺寸小sample倍的图片
	        if (sample > 1) {
	        	// 按指定缩小倍率读入图片
	    		BitmapFactory.Options option = new BitmapFactory.Options();
	    		option.inSampleSize = sample;
	    		option.inDither = false;
	    		mCurBitmap = BitmapFactory.decodeFile(strPath, option);
	        }
	        else {
	        	// 按实际生成尺寸读入图片
	        	mCurBitmap = BitmapFactory.decodeFile(strPath);
	        }
	        
	        // A saved page that is missing or cannot be decoded shows the error image.
	        if (mCurBitmap == null) {
	        	imgSwitcher.setImageResource(ResID_Error);
	        	return;
	        }
	        
			BitmapDrawable additionD = new BitmapDrawable(mContext.getResources(), mCurBitmap);
			// The tag carries the bitmap's bounds as a RectF for code that reads the switcher's
			// tag.
			imgSwitcher.setTag(new RectF(0, 0, mCurBitmap.getWidth(), mCurBitmap.getHeight()));
			imgSwitcher.setImageDrawable(additionD);
		}
		else 	// 有待细分异常错误原因
		{
			Logging.i("PREVIEW", "loadPage ResID_Error");
			
			// CreateError and any unknown state land here.
			if (bDocCreateFinished) {
				imgSwitcher.setImageResource(ResID_Error);
			}
			else {
				// 文档尚未生成完毕，继续显示等待动画
				imgSwitcher.setImageDrawable(null);
				showAnimProgress(hostIVProgress);
			}
		}
	}
    
    public void ntyDocsRenderCancelled()
    {
    	bCreateCancelled = true;	// 当前页要显示取消图片，但其他页如果已经生成完了的话，该显示还是显示
    }    
    
    /**
	 * Loading Progress动画加载
	 */
    private void showAnimProgress(ImageView ivProgress)
    {
        if(ivProgress.getVisibility() != View.VISIBLE) {
        	ivProgress.setVisibility(View.VISIBLE);
        }

        // The view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable progressDrawable = (AnimationDrawable)ivProgress.getBackground();
        progressDrawable.start();
    }

	private static final int ResID_Cancelled = R.drawable.cancelled;	// 显示“取消”图片
    private static final int ResID_Error     = R.drawable.error;		// 显示“出错”图片
}
