/*
 * Accepts an entry exactly when Entry.isStarredLable reports it starred, which caches that flag in
 * the entry.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.EntryFilter;

public class StarredEntryFilter extends EntryFilter {

	@Override
	public boolean accept(Entry entry) {
		return entry.isStarredLable();
	}
}
