/*
 * Makes PNG names by appending an incrementing counter, seeded from the clock, directly to
 * basePath with no separator.
 */
package com.zenronia.honeypeach.easyviewer.model;

public class FileNameCreateHelper{
	private static final String pngExt = ".png";
	
	private static long rootID = System.currentTimeMillis()/100000;
	/**
	 * 画像ファイルの唯一の名前を作る
	 */
	public static String createFilename(String basePath){
		++rootID;
		return new String(basePath + rootID + pngExt);
	}
}
