/*
 * One row of the file list: a folder with an entry count, a file with its size and modification
 * time, or a separator that carries an FESeparator. Each constructor sets every field, so a row
 * never keeps stale values from another kind. The adapter reads type and isSeparator to choose the
 * layout. It then calls getFolderItems or getSizeAndDateFormat for the detail text. The size text
 * uses binary units and cuts the fraction to two digits.
 */
package com.zenronia.honeypeach.easyviewer.fileexplore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileItem
{
	// file types
	public static final int TypeUnknown = 0;
	/**
	 * Values for type; the adapter treats any item whose type is not TypeFolder as a file.
	 */
	public static final int TypeFolder = 1;
	public static final int TypeFile = 2;
	private static final String Unit_GB = "GB";
	private static final String Unit_MB = "MB";
	private static final String Unit_KB = "KB";
	private static final String Unit_B = "B";
	private static final String DateFormat = "yyyy-MM-dd HH:mm";
	private static final String Postfix_Item = " item";
	// display string & details
	public String name;
	public int type;
	public int items; // entry count of a folder
	/**
	 * Filled on the first getSizeAndDateFormat call and never reset, so later changes to size or
	 * lastModified don't reach the cached text.
	 */
	private String sizeAndDate = null;
	public long lastModified;
	public long size;
	// for separator
	public boolean isSeparator;
	public FESeparator feSeparator;

	// build empty item
	public FileItem()
	{
		this.name = "";
		this.type = TypeUnknown;
		this.items = 0;
		this.lastModified = 0;
		this.size = 0;
		this.isSeparator = false;
		this.feSeparator = null;
	}

	// build separator item
	public FileItem(FESeparator separator)
	{
		this.feSeparator = separator;
		this.isSeparator = true;
		this.name = "";
		this.type = TypeUnknown;
		this.items = 0;
		this.lastModified = 0;
		this.size = 0;
	}

	// build folder item
	public FileItem(String name, int type, int items)
	{
		this.name = name;
		this.type = type;
		this.items = items;
		this.lastModified = 0;
		this.size = 0;
		this.isSeparator = false;
		this.feSeparator = null;
	}

	// build file item
	public FileItem(String name, int type, long modified, long size)
	{
		this.name = name;
		this.type = type;
		this.items = 0;
		this.lastModified = modified;
		this.size = size;
		this.isSeparator = false;
		this.feSeparator = null;
	}

	/**
	 * Builds the text once as "size | yyyy-MM-dd HH:mm"; 1536 bytes gives "1.50KB | ..." as its
	 * first part.
	 */
	public String getSizeAndDateFormat()
	{
		if (sizeAndDate == null)
		{
			sizeAndDate = getSizeFormat(size) + " | " + getDateFormat(lastModified);
		}

		return sizeAndDate;
	}

	/**
	 * Gives, for example, "3 item"; the suffix never changes for plurals, so zero entries give "0
	 * item".
	 */
	public String getFolderItems()
	{
		return Long.toString(items) + Postfix_Item;
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone and locale, with a new
	 * formatter built on each call.
	 */
	private String getDateFormat(long time)
	{
		Date date = new Date();
		date.setTime(time);
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);

		return sdf.format(date);
	}

	/**
	 * Gives the integer part plus the first two decimals of the fraction, cut rather than rounded.
	 * So 1536 gives "1.50KB" and 1034 gives "1.00KB".
	 */
	private String getSizeFormat(long size)
	{
		String strRet = "";

		// The thresholds are powers of 1024: 1024 bytes, 1048576 (1024 squared) and 1073741824
		// (1024 cubed).
		if (size < 1024)
		{
			strRet = Long.toString(size) + Unit_B;
		} else if (size < 1048576)
		{
			// The remainder times 100, divided by the unit, gives the fraction in hundredths,
			// always 0 to 99; 1126 bytes gives 102*100/1024 = 9, so "1.09KB".
			strRet = Long.toString(size / 1024) + "." +
				trimToHeader2Digit(size % 1024 * 100 / 1024) + Unit_KB;
		} else if (size < 1073741824)
		{
			// For example, 5767168 bytes gives 5 and 524288*100/1048576 = 50, so "5.50MB".
			strRet = Long.toString(size / 1048576) + "." +
				trimToHeader2Digit(size % 1048576 * 100 / 1048576) + Unit_MB;
		} else
		{
			strRet = Long.toString(size / 1073741824) + "." +
				trimToHeader2Digit(size % 1073741824 * 100 / 1073741824) + Unit_GB;
		}

		return strRet;
	}

	private String trimToHeader2Digit(long num)
	{
		String strRet = "";

		// A single digit gets a leading zero, so 9 becomes "09"; this keeps "1.09" from reading as
		// "1.9".
		if (num < 10)
		{
			strRet = "0" + num;
		} else if (num < 100)
		{
			strRet = Long.toString(num);
		} else if (num < 1000)
		{
			num = num / 10;
			strRet = Long.toString(num);
		} else if (num < 10000)
		{
			num = num / 100;
			strRet = Long.toString(num);
		} else if (num < 100000)
		{
			num = num / 1000;
			strRet = Long.toString(num);
		} else if (num < 1000000)
		{
			num = num / 10000;
			strRet = Long.toString(num);
		} else if (num < 10000000)
		{
			num = num / 100000;
			strRet = Long.toString(num);
		} else if (num < 100000000)
		{
			num = num / 1000000;
			strRet = Long.toString(num);
		} else if (num < 1000000000)
		{
			num = num / 10000000;
			strRet = Long.toString(num);
		} else
		{
			num = num / 100000000;
			strRet = Long.toString(num);
		}

		return strRet;
	}
}
