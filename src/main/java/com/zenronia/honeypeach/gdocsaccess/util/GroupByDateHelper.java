/*
 * Distributes entries into DateDivide buckets in one forward pass, using boundary strings from
 * DateDivideCreator. The returned map holds every DateDivide key, each with a list that may be
 * empty. The current bucket index only moves forward, so entries must come newest first by
 * updated; an entry older than the current boundary advances the index to the next non-empty
 * boundary until it fits.
 */
package com.zenronia.honeypeach.gdocsaccess.util;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class GroupByDateHelper {
		
	public static EnumMap<DateDivide, List<Entry>> GroupByDate(
		    												  List<Entry> entryList, 
		    												  EnumMap<DateDivide, String> dateDivideMap) {
		
		EnumMap<DateDivide, List<Entry>> enumDateGroupMap = new EnumMap<DateDivide, List<Entry>>(DateDivide.class);
		
		int enumSize = DateDivide.values().length;
		for(int idx=0;idx<enumSize;idx++) {
			List<Entry> gMemberList = new ArrayList<Entry>();
			enumDateGroupMap.put(DateDivide.values()[idx], gMemberList);
		}
		
		if(entryList.size() > 0 && dateDivideMap != null) {
			int curDateDivEnumIdx = 0;
			String compDateStr = dateDivideMap.get(DateDivide.values()[curDateDivEnumIdx]);
			List<Entry> curGroupList = enumDateGroupMap.get(DateDivide.values()[curDateDivEnumIdx]);
			int entryLength = entryList.size();
			for(int entryIdx=0; entryIdx<entryLength ; entryIdx++) {
				Entry curEntry = entryList.get(entryIdx);
				boolean bFinished = false;
				boolean bCurEntryMarchFinished = false;
				// Null entries are skipped and land in no bucket.
				if(curEntry != null) {
					while(!bCurEntryMarchFinished) {
						// String comparison works as time comparison because both sides use the
						// same fixed-width UTC pattern; updated must be non-null.
						if(curEntry.updated.compareTo(compDateStr) >= 0) {
							curGroupList.add(curEntry);
							bCurEntryMarchFinished = true;
						} else {
							curDateDivEnumIdx++;
							if(curDateDivEnumIdx >= enumSize) {
								bFinished = true;
								break;
							}
							// to found the nearest comp string
							compDateStr = dateDivideMap.get(DateDivide.values()[curDateDivEnumIdx]);
							// Skip buckets marked "" as covered by a newer one, e.g. an empty
							// THISWEEK sends an entry older than yesterday straight on to
							// THISMONTH.
							while(compDateStr.equals("")) {
								curDateDivEnumIdx++;
								if(curDateDivEnumIdx >= enumSize) {
									break;
								}
								compDateStr = dateDivideMap.get(DateDivide.values()[curDateDivEnumIdx]);
							}
							if(curDateDivEnumIdx >= enumSize) {
								bFinished = true;
								break;
							}
							curGroupList = enumDateGroupMap.get(DateDivide.values()[curDateDivEnumIdx]);
						}
					}
					// Running out of boundaries ends the pass, leaving this and all later entries
					// out of every bucket.
					if(bFinished) {
						return enumDateGroupMap;					
					}
				} 
			}
		}
		return enumDateGroupMap;
	}
}
