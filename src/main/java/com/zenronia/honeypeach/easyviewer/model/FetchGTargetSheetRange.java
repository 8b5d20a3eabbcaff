/*
 * Finds how many pages a Google Docs resource has, working through a DocsClient. fetchDocsNumbers
 * must run first: it stores the parameters and converts the first target page into a pre-created
 * sheet, returning 1 in single-page mode or the placeholder VirtualSheetRange otherwise.
 * continuefetchDocsNumbers then probes pages in steps of TRYRANGE and narrows down to the last
 * existing page by bisection. stopFetchRange sets the volatile bStop flag, which the probe loops
 * and tryDocsSheet check, and cancels any running conversion.
 */
package com.zenronia.honeypeach.easyviewer.model;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FetchGTargetSheetRange extends FetchSheetRange
{
	/**
	 * Width passed to every probe fetch in continuefetchDocsNumbers; the first-page conversion
	 * uses the target width from the parameters instead.
	 */
	private static final int FetchRangeWidth = 80;
	
	private GDocsSheetRangeParam mParam;
	private DocsClient 			client;

	private GDocsSheet2ImageConvert mDocSheetConvert;
	/**
	 * Written by stopFetchRange and read by the running loops; volatile makes the write visible to
	 * a loop on another thread.
	 */
	private volatile boolean		bStop;
	
	/**
	 * Host for the first page, created by fetchDocsNumbers and handed out by
	 * getPreCreateSheetHost; null until then.
	 */
	private PreCreateSheetHost mPreCreateSheetHost = null;
	private boolean					mBSinglePage;
	
	
	public FetchGTargetSheetRange(DocsClient docsClient)
	{
		client = docsClient;
		mBSinglePage = false;
	}
	
	public FetchGTargetSheetRange(DocsClient docsClient, boolean bSinglePage)
	{
		client = docsClient;
		mBSinglePage = bSinglePage;
	}
	
	@Override
	public boolean hasContinueFetch()
	{
		//如果是单页刷新就返回false
		return !mBSinglePage;
	}
	
	@Override
	public int fetchDocsNumbers(SheetRangeParam param)
	{
		mParam = (GDocsSheetRangeParam)param;
		
		// Clears any stop request left from an earlier run before this conversion starts.
		bStop = false;
		
		Logging.i("RANGE","ResID = "+ mParam.getResID());

		//对第一个目标页进行实际转换
		Logging.i("RANGE","Try page: "+"1");
		// The host keeps fromSheet as its index and a counter-based file name under the base
		// folder as its save path.
		mPreCreateSheetHost = new PreCreateSheetHost(mParam.getFromSheet(),FileHelper.createFilename(mParam.getBaseFolder()));
		mDocSheetConvert = new GDocsSheet2ImageConvert(client);
		
		int retTmp =
				mDocSheetConvert.DLToFile(mParam.getResID(), mPreCreateSheetHost.getSavePath(),
											mParam.getTargetWidth(), 1,TIMES);
		
		if( retTmp == ConvertError.Err_None)
		{
			//成功获得了
			if(mBSinglePage)
			{
				//如果需要的是单张， 就表示已经获得，可以不继续处理了，返回1
				return 1;
			}
			else
			{
				//调用上级的范围尝试，让上面继续开始尝试出范围;>=0就是有值的， < 0 的就是错误代码
				//这里的Range是假的
				return FetchSheetRange.VirtualSheetRange;
			}
		}
		else
		{
			// A failed conversion reports Err_Stoped if a stop was requested during it, else
			// Err_Other; both are negative, unlike page counts.
			return (bStop) ? FetchSheetRange.Err_Stoped : FetchSheetRange.Err_Other;
		}
	}
	
	@Override
	public int continuefetchDocsNumbers()
	{
		final int step = FetchGTargetSheetRange.TRYRANGE;
		final int rangeW = FetchGTargetSheetRange.FetchRangeWidth;
		
		String resID = mParam.getResID();

		bStop = false;
		
		Logging.i("RANGE","resID = "+ resID);
		
		//存储出现404的页数（错误404）
		int checkErrSheetNum=1;
		int tmp;
		int retTmp;  
		int resultNum;
		boolean checkRet = false;
		boolean checkContinue;
		
		int index = 1;
		// Coarse probe at pages 60, 120, 180 and so on (TRYRANGE is 60). Example: 60 and 120 exist
		// and 180 is not found, so checkErrSheetNum becomes 180 and checkRet true; any other
		// result code ends the loop with checkRet false.
		do
		{
			if(!bStop)
			{
				tmp = index*step;
				Logging.i("RANGE","Try page: "+tmp);
				retTmp = tryDocsSheet(resID,rangeW,tmp);
				
				if(retTmp == FetchGTargetSheetRange.Err_FetchSheet_OK)
				{
					index++;
					checkContinue = true;
				}
				else if(retTmp == FetchGTargetSheetRange.Err_FetchSheet_NotFound)
				{
					checkErrSheetNum = tmp;
					checkContinue = false;
					checkRet = true;
				}
				else
				{
					checkContinue = false;
					checkRet = false;
				}
			}
			else
			{
				Logging.i("RANGE","stopped break B");
				return FetchSheetRange.Err_Stoped;
			}
		}
		while(checkContinue);
		
		//二分查找最后一个有效的页
		if(checkRet)
		{
			// Bisection bounds: guessStartNum is a page known or assumed to exist,
			// checkErrSheetNum one known to be missing. When the first probe at 60 is missing,
			// 60-60 gives 0, so the low bound becomes page 1, which is never probed here.
			int guessStartNum = checkErrSheetNum-step;
			
			if(guessStartNum == 0)
			{
				guessStartNum = 1;
			}
			
			checkContinue = true;
			checkRet = false;
			
			do
			{
				if(!bStop)
				{
					// Integer midpoint. Example with bounds 120 and 180: tries 150; found moves
					// the low bound to 150, missing moves the high bound to 150; stops once the
					// bounds differ by one, leaving the last existing page in guessStartNum.
					tmp = (guessStartNum+checkErrSheetNum)/2;
					Logging.i("RANGE","Try page: "+tmp);
					retTmp = tryDocsSheet(resID,rangeW,tmp);
					if(retTmp == FetchGTargetSheetRange.Err_FetchSheet_OK)
					{
						guessStartNum = tmp;
						if((checkErrSheetNum-guessStartNum)<= 1)
						{
							checkContinue = false;
							checkRet = true;
						}
						else
						{
							checkContinue = true;
						}
					}
					else if(retTmp == FetchGTargetSheetRange.Err_FetchSheet_NotFound)
					{
						checkErrSheetNum = tmp;
						if((checkErrSheetNum-guessStartNum)<= 1)
						{
							checkContinue = false;
							checkRet = true;
						}
						else
						{
							checkContinue = true;
						}
					}
					else
					{
						checkContinue = false;
						checkRet = false;
					}
				}
				else
				{
					Logging.i("RANGE","stopped break C");
					return FetchSheetRange.Err_Stoped;
				}
			}
			while(checkContinue);
			// A bisection that ends on an error code returns that negative code instead of a
			// count.
			if(checkRet)
			{
				resultNum = guessStartNum;
			}
			else
			{
				resultNum = retTmp;
			}
		}
		else
		{
			// Reached when the coarse probe ended with a code other than OK or not found, such as
			// Err_Stoped, which is returned as is.
			resultNum = retTmp;
		}
		
		return resultNum;
	}

	
	@Override
	public void stopFetchRange()
	{
		Logging.i("RANGE","StopFetch ");
		
		// mDocSheetConvert exists only after fetchDocsNumbers, so a stop before that just sets the
		// flag.
		if(mDocSheetConvert!=null)
		{
			mDocSheetConvert.stopDLToFile();
		}
		bStop = true;
	}
	
	
	@Override
	public boolean hasPreCreateSheetHost()
	{
		return true;
	}

	@Override
	public List<SheetHost> getPreCreateSheetHost()
	{
		// Null before fetchDocsNumbers has run; afterwards each call builds a new one-element
		// list.
		if(mPreCreateSheetHost == null)
			return null;
		
		List<SheetHost> sheets = new ArrayList<SheetHost>(1);
		sheets.add(mPreCreateSheetHost);
		return sheets;
	}
	
	
	/**
	 * Tries to fetch the given page of the GDocs resource, retrying on IOException.
	 * Returns Err_FetchSheet_OK when the page exists, Err_Stoped when fetching was stopped, and
	 * Err_FetchSheet_NotFound when all attempts failed.
	 */
	private int tryDocsSheet(String resID,int width,int pageNum)
	{
		int ret = 0;
		// i counts down from TIMES and only IOException retries. A stopped fetch reports Err_Stoped,
		// which ends the probe loop with that code.
		for(int i=TIMES;i>0;)
		{
			try
			{
				if(bStop)
				{
					Logging.i("RANGE","Stoped sheetnum = "+pageNum);
					return FetchSheetRange.Err_Stoped;
				}
				i--;
				client.executeFetchFileToPng(resID, width,pageNum);
				return FetchGTargetSheetRange.Err_FetchSheet_OK;
			}catch (IOException e)
			{
				// Retries while attempts remain; the last IOException becomes
				// Err_FetchSheet_NotFound, so the callers treat it like a missing page.
				if( i > 0) continue;
				
				ret = FetchGTargetSheetRange.Err_FetchSheet_NotFound;
				e.printStackTrace();
				return ret;
			}
		}
		return ret;
	}
}
