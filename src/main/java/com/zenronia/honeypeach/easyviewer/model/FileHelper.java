/*
 * Static helpers for the app's working folders and image file names. A counter shared by createDir
 * and createFilename keeps names unique within a run.
 */
package com.zenronia.honeypeach.easyviewer.model;

import java.io.File;

public class FileHelper
{
	private static final String FolderDeco = "HP";
	private static final String PngExt = ".png";
	private static final String ViewFolder = GlobalDefine.APP_DIRECTRY;
	private static final String GDocsDrawingFolder = GlobalDefine.GDOCSDRAWING_DIRECTRY;
	/**
	 * Seeded from the clock's last five digits; each name request increments it before use.
	 */
	private static long rootNum = System.currentTimeMillis() % 100000;
	
	public static void confirmAppFolder(){
		File appPath = new File(ViewFolder);
		if(!appPath.exists()){
			appPath.mkdirs();
		}
		else{
			// An existing folder is kept, but everything in it is scheduled for deletion when the
			// JVM exits.
			deleteAllSubFilesOnExit(ViewFolder);
		}
	}
	
	public static void confirmGDocsDrawingFolder(){
		File drawingPath = new File(GDocsDrawingFolder);
		if(!drawingPath.exists()){
			drawingPath.mkdirs();
		}
		else{
			deleteAllSubFilesOnExit(GDocsDrawingFolder);
		}
	}
	
	public static void makeDir(String path)
	{
		File dirFile = new File(path);
		if(!dirFile.exists())
		{
			dirFile.mkdirs();
		}
	}
	
	/**
	 * Schedules the folder and its direct children for deletion at exit; deeper levels are not
	 * visited.
	 */
	public static void deleteDir(String delFolder){
		File delFile = new File(delFolder);
		if(delFile.exists()){
			File[] sub = delFile.listFiles();
			for(File f:sub){
				f.deleteOnExit();
			}
			delFile.deleteOnExit();
		}
		else{
			return;
		}
	}
	
	public static void deleteAllSubFilesOnExit(String delFolder){
		File delFile = new File(delFolder);
		if(delFile.exists()){
			File[] sub = delFile.listFiles();
			for(File f:sub){
				if(f.isDirectory()){
	            	Logging.i("RANGE","Path = "+f.getAbsolutePath());
					deleteDir(f.getAbsolutePath());
				}
				else
					f.deleteOnExit();
			}
		}
		else{
			return;
		}
	}

	public static String createDir(String basePath){
		++rootNum;
		// No separator is added, so basePath needs a trailing one: "/a/" with counter 12346 gives
		// "/a/HP12346".
		String uniPath = basePath + FolderDeco + rootNum;
		File uniFile = new File(uniPath);
		uniFile.mkdir();
		return uniPath;
	}

	public static String createFilename(String basePath)
	{
		++rootNum;
		return new String(basePath + "/" + rootNum + PngExt);
	}
	
	public static String createDrawingPngName(String resID){
		// Uses the text after the last colon of resID, or all of it when there is none; "doc:abc"
		// gives the drawing folder plus "abc.png".
		return new String(GDocsDrawingFolder + resID.substring(resID.lastIndexOf(":") + 1) + PngExt);
	}
}
