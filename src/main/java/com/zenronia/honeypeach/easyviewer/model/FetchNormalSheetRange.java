/*
 * Finds the page count of a document at a web address in one call, by probing the Google Docs
 * viewer at width 80 without saving any image. fetchDocsNumbers first checks page 1, then steps by
 * TRYRANGE and bisects to the last page the viewer answers with 200. It returns that page number
 * or a negative error code. There is no second phase and no pre-created sheet, so hasContinueFetch
 * and hasPreCreateSheetHost report false. stopFetchRange only sets the volatile bStop flag, which
 * the loops and each attempt in tryDocsSheet check.
 */
package com.zenronia.honeypeach.easyviewer.model;

import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchNormalSheetRange extends FetchSheetRange
{

	/**
	 * Declared again here, hiding the field of the same name in FetchSheetRange.
	 */
	private static final String GDOCVIEWER = "http://docs.google.com/viewer?";
	private static final String Total_Prefix1 = FetchNormalSheetRange.GDOCVIEWER
												+ "a=bi&w=80&url=";
	private static final String SheetRange_Prefix = "&pagenumber=";

	private volatile boolean bStop;

	@Override
	public int fetchDocsNumbers(SheetRangeParam param)
	{
		// Only GradualSheetRangeParam is accepted; any other subtype throws ClassCastException.
		String uri = ((GradualSheetRangeParam) param).getUri();

		bStop = false;

		Logging.i("RANGE", "Str = " + uri);
		String encodeStr = Uri.encode(uri);
		Logging.i("RANGE", "encodeStr = " + encodeStr);
		String headerUri = FetchNormalSheetRange.Total_Prefix1 + encodeStr;

		int checkStartErrNum;

		Logging.i("RANGE", "Try page: " + "1");
		// Page 1 must answer 200 before any range search; otherwise its code, such as
		// Err_FetchSheet_NotFound, is returned in place of a count.
		int retTmp = tryDocsSheet(headerUri, 1);
		if (retTmp != FetchSheetRange.Err_FetchSheet_OK)
		{
			checkStartErrNum = retTmp;
		}
		else
		{
			// A stop request that arrives during the page 1 probe ends here with Err_Stoped.
			if (!bStop)
			{
				final int step = FetchNormalSheetRange.TRYRANGE;

				// 存儲出現404的頁數(錯誤404)
				int checkErrSheetNum = 1;

				int tmp;
				boolean checkContinue;
				boolean checkRet = false;

				int index = 1;
				// Coarse probe at 60, 120 and so on, with a stop check before each probe. Example:
				// 60 answers 200 and 120 answers 404, so the bisection runs between 60 and 120.
				do
				{
					if (bStop)
					{
						Logging.i("RANGE", "stopped break B");
						return FetchSheetRange.Err_Stoped;
					}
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
				} while (checkContinue);

				if (!checkRet)
				{
					checkStartErrNum = retTmp;
				}
				else
				{
					// Page 1 is known to exist here, so when 60 is missing the low bound of 0 is
					// raised to 1.
					int guessStartNum = checkErrSheetNum - step;
					if (guessStartNum == 0)
					{
						guessStartNum = 1;
					}
					checkContinue = true;
					checkRet = false;
					do
					{
						if (bStop)
						{
							Logging.i("RANGE",
									"stopped break C");
							return FetchSheetRange.Err_Stoped;
						}
						// Integer midpoint; with bounds 1 and 60 it tries 30, then narrows until
						// the bounds are adjacent.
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
							{
								checkContinue = true;
							}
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
							{
								checkContinue = true;
							}
						}
						else
						{
							checkContinue = false;
							checkRet = false;
						}
					} while (checkContinue);
					if (!checkRet)
					{
						checkStartErrNum = retTmp;
					}
					else
					{
						// The low bound is the last page that answered 200, returned as the page
						// count.
						checkStartErrNum = guessStartNum;
					}
				}
			}
			else
			{
				Logging.i("RANGE", "stopped break A");
				return FetchSheetRange.Err_Stoped;
			}
		}
		return checkStartErrNum;
	}

	/**
	 * Up to TIMES GET attempts on a fresh client. 200 and 404 are mapped at once, other statuses
	 * are retried, and exceptions on the last attempt become Err_CPExcep or Err_IOExcep.
	 */
	private int tryDocsSheet(String headerUri, int pageNum)
	{
		int ret = 0;
		HttpClient client = new DefaultHttpClient();
		String opUri = headerUri + SheetRange_Prefix + pageNum;
		HttpGet httpGet = new HttpGet(opUri);
		try
		{
			for (int i = FetchNormalSheetRange.TIMES; i > 0;)
			{
				try
				{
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
		bStop = true;
	}

	@Override
	public boolean hasContinueFetch()
	{
		// All the work happens in fetchDocsNumbers.
		return false;
	}

	@Override
	public int continuefetchDocsNumbers()
	{
		return 0;
	}

	@Override
	public boolean hasPreCreateSheetHost()
	{
		return false;
	}

	@Override
	public List<SheetHost> getPreCreateSheetHost()
	{
		return null;
	}
	
}
