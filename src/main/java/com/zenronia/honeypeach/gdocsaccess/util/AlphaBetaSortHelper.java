/*
 * Sorts the list in place with the given comparator, such as AlphaBetaComparator, through
 * Collections.sort, which keeps equal elements in order.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlphaBetaSortHelper {
	
	public static void sort(List<Entry> entryList, Comparator<Entry> comparator) {
		Collections.sort(entryList, comparator);
	}
}
