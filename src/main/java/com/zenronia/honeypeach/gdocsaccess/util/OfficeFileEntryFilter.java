/*
 * Accepts non-null entries whose content type ExtensionUtils.isMatchOfficeMinetype approves; the
 * entry's content must be set.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import com.zenronia.honeypeach.easyviewer.fileexplore.util.ExtensionUtils;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.EntryFilter;

public class OfficeFileEntryFilter extends EntryFilter {

	@Override
	public boolean accept(Entry entry) {
		if(entry == null) {
			return false;
		}

		return ExtensionUtils.isMatchOfficeMinetype(entry.content.type);
	}

}
