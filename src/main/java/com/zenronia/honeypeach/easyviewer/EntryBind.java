/*
 * Holds one list row, which is either a document Entry or a date separator. The constructor used
 * sets isSeparator and leaves the other field null.
 */
package com.zenronia.honeypeach.easyviewer;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.util.DateDivide;

class EntryBind
{
	public Entry entry;
	
	public boolean isSeparator;
	
	public DateDivide dateDivede;
	
	public EntryBind(Entry elem)
	{
		entry = elem;
		isSeparator = false;
		dateDivede = null;
	}
	
	public EntryBind(DateDivide divede)
	{
		entry = null;
		isSeparator = true;
		dateDivede = divede;
	}
}
