/*
 * Wraps Android's Log behind a single switch and supplies the tag constants used across the
 * viewer's subsystems.
 */
package com.zenronia.honeypeach.easyviewer.model;

import android.util.Log;

public class Logging {
	public static final boolean DEBUG = false;
	
	public static final String GOOGLEACCOUNT = "GOOGLEACCOUNT";
	public static final String GDOCS = "GDOCS";
	public static final String HINT = "HINT";
	public static final String ZOOM = "ZOOM";
	public static final String RANGE = "RANGE";
	public static final String PREVIEW = "PREVIEW";
	public static final String CONTINUERANGE = "CONTINUERANGE";
	/**
	 * This tag's text is "DL", not the constant's name, so a search of the log output must use
	 * that string.
	 */
	public static final String DOCSCLIENT = "DL";

	// logging is compiled out while DEBUG is false
	public static void i(String tag, String info)   {
		if (DEBUG)
			Log.i(tag, info);
	}
	
	public static void e(String tag, String info)   {
		if (DEBUG)
			Log.e(tag, info);
	}
	
	public static void e(String tag, String info, Exception e)   {
		if (DEBUG)
			Log.e(tag, info, e);
	}
}
