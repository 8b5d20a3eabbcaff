/*
 * Describes what to fetch: sheet range, output width and target kind.
 */
package com.zenronia.honeypeach.easyviewer.model;

public abstract class FetchTarget
{
	public int 	fromSheet;
	public int	toSheet;
	public	int	outSheetWidth;
	
	abstract public int getTargetType();
}
