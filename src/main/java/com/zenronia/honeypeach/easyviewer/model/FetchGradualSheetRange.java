/*
 * Finds the page count of a document at a web address by asking the Google Docs viewer for single
 * pages over HTTP. fetchDocsNumbers must run first: it keeps the parameters and downloads page
 * fromSheet+1 at the target width into a pre-created sheet, returning VirtualSheetRange on
 * success. continuefetchDocsNumbers then sends probe requests at width 80, stepping by TRYRANGE
 * and bisecting to the last page the viewer answers with 200. The volatile bStop flag, set by
 * stopFetchRange, is checked by the probe loops and before each attempt in tryDocsSheet.
 */
package com.zenronia.honeypeach.easyviewer.model;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchGradualSheetRange extends FetchSheetRange
{
	/**
	 * Viewer query start for probes; the encoded document address follows url=, then each request
	 * adds &pagenumber=.
	 */
	private static final String Total_Prefix1 = GDOCVIEWER
												+ "a=bi&w=80&url=";
	/**
	 * Query start for the first-page download; fetchDocsNumbers appends the width and page after
	 * the address.
	 */
	private static final String Total_Prefix_ForPreCreate = GDOCVIEWER
																+ "a=bi&url=";

	private static final String SheetRange_Prefix = "&pagenumber=";
	private static final String TargetW_Prefix = "&w=";

	private GradualSheetRangeParam mParam;
	private NormalSheet2ImageConvert mDocSheetConvert = null;

	private volatile boolean bStop;

	private PreCreateSheetHost mPreCreateSheetHost = null;

	@Override
	public int fetchDocsNumbers(SheetRangeParam param)
	{
		mParam = (GradualSheetRangeParam) param;
		String uri = mParam.getUri();
		int targetWidth = mParam.getTargetWidth();

		bStop = false;

		Logging.i("RANGE", "Str = " + uri);
		// Percent-encodes the address so its own ?, & and = stay inside the url value instead of
		// splitting the viewer query.
		String encodeStr = Uri.encode(uri);
		Logging.i("RANGE", "encodeStr = " + encodeStr);
		String headerUri = FetchGradualSheetRange.Total_Prefix_ForPreCreate
				+ encodeStr;
		// Example: fromSheet 0 and width 600 end the address with &w=600&pagenumber=1, so the
		// viewer page number is one more than fromSheet.
		headerUri = headerUri + TargetW_Prefix + targetWidth;
		headerUri = headerUri + SheetRange_Prefix
				+ (mParam.getFromSheet() + 1);
		Logging.i("RANGE", "headerUri = " + headerUri);

		// 对第一個目標頁進行實際轉換
		Logging.i("RANGE", "Try page: " + "1");
		// The host keeps fromSheet as its index and the counter-based file name the page is saved
		// to.
		mPreCreateSheetHost = new PreCreateSheetHost(mParam.getFromSheet(),FileHelper.createFilename(mParam.getBaseFolder()));
		mDocSheetConvert = new NormalSheet2ImageConvert();

		int retTmp = mDocSheetConvert.DLToFile(null, headerUri, mPreCreateSheetHost.getSavePath(), TIMES);
		
		// Err_None from DLToFile means the file was saved. VirtualSheetRange is only a placeholder count;
		// the real range comes from continuefetchDocsNumbers.
		return retTmp != ConvertError.Err_None ? (bStop ? FetchSheetRange.Err_Stoped : FetchSheetRange.Err_Other)
						: FetchSheetRange.VirtualSheetRange;
	}

	/**
	 * Sends a GET for one page with up to TIMES attempts on a fresh client. 200 gives
	 * Err_FetchSheet_OK and 404 gives Err_FetchSheet_NotFound at once. Other statuses are retried
	 * and give Err_Other after the last attempt. Exceptions on the last attempt give Err_CPExcep
	 * or Err_IOExcep. Example with TIMES 3: timeout, timeout, then 404 returns
	 * Err_FetchSheet_NotFound.
	 */
	private int tryDocsSheet(String headerUri, int pageNum)
	{
		int ret = 0;
		HttpClient client = new DefaultHttpClient();
		String opUri = headerUri + SheetRange_Prefix + pageNum;
		HttpGet httpGet = new HttpGet(opUri);
		try
		{
			for (int i = TIMES; i > 0;)
			{
				try
				{
					// Checked before each attempt, so a stop request ends the retries with
					// Err_Stoped.
					if (bStop)
					{
						Logging.i("RANGE", "Stoped sheetnum = "
								+ pageNum);
						return FetchSheetRange.Err_Stoped;
					}
					i--;
					HttpResponse resp = client.execute(httpGet);
					// The reply is released, or the client cannot send the next try.
					if (resp.getEntity() != null)
						resp.getEntity().consumeContent();
					if (resp.getStatusLine().getStatusCode() == 200)
					{
						return FetchSheetRange.Err_FetchSheet_OK;
					}
					else if (resp.getStatusLine().getStatusCode() == 404)
					{
						return FetchSheetRange.Err_FetchSheet_NotFound;
					}
				} catch (ClientProtocolException e)
				{
					if (i > 0)
						continue;
					ret = FetchSheetRange.Err_CPExcep;
					e.printStackTrace();
					return ret;
				} catch (IOException e)
				{
					if (i > 0)
						continue;
					ret = FetchSheetRange.Err_IOExcep;
					e.printStackTrace();
					return ret;
				}
				// Leaves the loop after the last attempt whose status was neither 200 nor 404.
				if (i <= 0)
					break;
			}
			return FetchSheetRange.Err_Other;
		} finally
		{
			// Closes the connection of this probe's client, whatever the reply.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void stopFetchRange()
	{
		Logging.i("RANGE", "StopFetch ");
		if (mDocSheetConvert != null)
		{
			mDocSheetConvert.stopDLToFile();
		}
		bStop = true;
	}

	@Override
	public boolean hasContinueFetch()
	{
		return true;
	}

	@Override
	public int continuefetchDocsNumbers()
	{
        String uri = mParam.getUri();

		bStop = false;
		Logging.i("RANGE", "Str = " + uri);
		String encodeStr = Uri.encode(uri);
		Logging.i("RANGE", "encodeStr = " + encodeStr);
		// Probes use the width-80 prefix; tryDocsSheet adds the page number to each request.
		String headerUri = FetchGradualSheetRange.Total_Prefix1 + encodeStr;

		final int step = FetchGradualSheetRange.TRYRANGE;

		// 存儲出現404的頁數（錯誤404）
		int checkErrSheetNum = 1;

		int tmp;
		int retTmp;
		int resultNum;
		boolean checkRet = false;
		boolean checkContinue;

		int index = 1;
		do
		{
			if (!bStop)
			{
				// Coarse probe at pages 60, 120 and so on. The first 404 becomes the high bound;
				// any other error ends the search with that code.
				tmp = index * step;
				Logging.i("RANGE", "Try page: " + tmp);
				retTmp = tryDocsSheet(headerUri, tmp);
				if (retTmp == FetchSheetRange.Err_FetchSheet_OK)
				{
					index++;
					checkContinue = true;
				}
				else if (retTmp == FetchSheetRange.Err_FetchSheet_NotFound)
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
				Logging.i("RANGE", "stopped break B");
				return FetchSheetRange.Err_Stoped;
			}
		} while (checkContinue);

		if (checkRet)
		{
			// Low bound one step below the missing page; 60 minus 60 gives 0, which is raised to
			// page 1 and taken to exist.
			int guessStartNum = checkErrSheetNum - step;

			if (guessStartNum == 0)
				guessStartNum = 1;

			checkContinue = true;
			checkRet = false;

			do
			{
				if (!bStop)
				{
					// Example: bounds 60 and 120 try 90. A 200 raises the low bound and a 404
					// lowers the high one. The search stops when the bounds differ by one and
					// returns the low bound as the page count.
					tmp = (guessStartNum + checkErrSheetNum) / 2;
					Logging.i("RANGE", "Try page: " + tmp);
					retTmp = tryDocsSheet(headerUri, tmp);
					if (retTmp == FetchSheetRange.Err_FetchSheet_OK)
					{
						guessStartNum = tmp;
						if ((checkErrSheetNum - guessStartNum) <= 1)
						{
							checkContinue = false;
							checkRet = true;
						}
						else
							checkContinue = true;
					}
					else if (retTmp == FetchSheetRange.Err_FetchSheet_NotFound)
					{
						checkErrSheetNum = tmp;
						if ((checkErrSheetNum - guessStartNum) <= 1)
						{
							checkContinue = false;
							checkRet = true;
						}
						else
							checkContinue = true;
					}
					else
					{
						checkContinue = false;
						checkRet = false;
					}
				}
				else
				{
					Logging.i("RANGE", "stopped break C");
					return FetchSheetRange.Err_Stoped;
				}
			} while (checkContinue);

			// An error during bisection is returned instead of a count.
			if (checkRet)
				resultNum = guessStartNum;
			else
				resultNum = retTmp;
		}
		else
		{
			resultNum = retTmp;
		}

		return resultNum;
	}

	@Override
	public boolean hasPreCreateSheetHost()
	{
		return true;
	}

	@Override
	public List<SheetHost> getPreCreateSheetHost()
	{
		// Null until fetchDocsNumbers runs.
		if (mPreCreateSheetHost == null)
			return null;

		List<SheetHost> sheets = new ArrayList<SheetHost>(1);
		sheets.add(mPreCreateSheetHost);

		return sheets;
	}
}
