/*
 * Accepts non-null entries whose resID starts with the document prefix from ResourceType; resID
 * must be non-null.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.EntryFilter;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.ResourceType;

public class TextEntryFilter extends EntryFilter {

	@Override
	public boolean accept(Entry entry) {
		if(entry == null) {
			return false;
		}
		return entry.resID.startsWith(ResourceType.ResIdf_Document);
	}

}
