package com.zenronia.honeypeach.easyviewer.fileexplore;

import java.util.Comparator;

/**
 * Compare FileItem objects, so they are sorted case-insensitive alphabetically.
 */
class ICComparator implements Comparator
{
	@Override
	public int compare(Object object1, Object object2)
	{
		FileItem ft1 = (FileItem) object1;
		FileItem ft2 = (FileItem) object2;

		// toLowerCase uses the default locale; names that differ only in case compare as equal.
		return ft1.name.toLowerCase().compareTo(ft2.name.toLowerCase());
	}
}
