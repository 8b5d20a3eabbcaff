package com.zenronia.honeypeach.gdocsaccess.docsmodel;

/**
 * Int codes returned by Entry.getResType and the resID prefixes that select them.
 */
public final class ResourceType {
	
	/* unknow or not be initialized */
	public static final int Res_UnDistinguish = -1;
	
	/* unknow */
	public static final int Res_Unknown = 0;
	
	/* doc types */
	public static final int Res_Document = 1;	/* word file    */
	/**
	 * Codes -1 and 0 are not tied to any prefix; every unmatched resID maps to Res_Unknown.
	 */
	public static final int Res_Spreadsheet = 2;/* excel file   */
	public static final int Res_Presentation = 3;/* power point */
	public static final int Res_Pdf = 4;		/* adobe pdf    */
	public static final int Res_File = 5;		/* file         */	
	
	/* contain */
	public static final int Res_Folder = 6;		/* folder       */
	public static final int Res_Drawing = 7;	/* draw         */
	
	
	/* Resource Identifier list */
	public static final String ResIdf_Document = "document";
	/**
	 * Matched with startsWith in getResType, so an identifier that is a prefix of another would
	 * shadow it.
	 */
	public static final String ResIdf_Spreadsheet = "spreadsheet";
	public static final String ResIdf_Presentation = "presentation";
	public static final String ResIdf_Pdf = "pdf";
	public static final String ResIdf_File = "file";
	
	public static final String ResIdf_Folder = "folder";
	public static final String ResIdf_Drawing = "drawing";
}
