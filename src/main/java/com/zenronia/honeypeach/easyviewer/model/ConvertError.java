/*
 * Integer result codes for a conversion: zero means success, the negative values name failure
 * kinds.
 */
package com.zenronia.honeypeach.easyviewer.model;

public final class ConvertError {
	public final static int Err_None = 0;
	
	public final static int Err_ProtoExcep = -2000;
	
	public final static int Err_IOExcep = -3000;
	
	public final static int Err_Other = -4000;
	
	public final static int Err_UStop = -10000;
}
