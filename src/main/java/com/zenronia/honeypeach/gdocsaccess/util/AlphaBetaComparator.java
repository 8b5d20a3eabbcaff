/*
 * Orders entries by title, ignoring case, for alphabetical sorting; both titles must be non-null.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;

import java.util.Comparator;

public class AlphaBetaComparator implements Comparator<Entry> {
	
	@Override
	public int compare(Entry obj1, Entry obj2) {
		return obj1.title.compareToIgnoreCase(obj2.title);
	}
}
