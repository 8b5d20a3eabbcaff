/*
 * Models one feed entry bound by @Key and derives values from it lazily: the resource type from
 * the resID prefix, the update time in local time, a display form of it, and the starred flag.
 * Each derived value is cached in a private field on first call, with -1 or null meaning not yet
 * computed, and is never recomputed, so later changes to resID, updated or categorys are not
 * reflected. Static helpers pick entries from a list by an EntryFilter or by parent-folder link.
 */
package com.zenronia.honeypeach.gdocsaccess.docsmodel;

import com.google.api.client.util.Key;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Entry {
	
	private static final String DateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	private static final String LinkHrelRoot = "https://docs.google.com/feeds/default/private/full/folder:root";
	private static final String LinkRelParent = "http://schemas.google.com/docs/2007#parent";
	
	private static final String CategoryTermStar = "http://schemas.google.com/g/2005/labels#starred";
	private static final String TermStarLabelValue = "starred";
	
	@Key("gd:etag")
	public String etag;

	@Key("id")
	public String id;
	
	@Key("updated")
	public String updated;
	
	@Key("link")
	public List<Link> links;
	
	@Key("category")
	public List<Category> categorys;
	
	@Key("title")
	public String title;
	
	@Key("summary")
	public String summary;
	
	@Key("content")
	public Content content;

	@Key("gd:resourceId")
	public String resID;
	
	@Key("docs:md5Checksum")
	public String md5Checksum;
	
	private int docsResType = -1;
	private String docsLastUpdate = null;
	private String docsDisplayLastUpdate = null;
	
	private int starredLabel = -1;
	
	/**
	 * Tests resID against the ResourceType prefixes in turn and caches the result, e.g. a resID
	 * starting with "spreadsheet" gives Res_Spreadsheet and an unmatched one Res_Unknown; a null
	 * resID returns Res_Unknown uncached.
	 */
	public int getResType() {
		if(resID == null) {
			return ResourceType.Res_Unknown;
		} else {
			if(docsResType != -1) {
				return docsResType;
			} else {
				if(resID.startsWith(ResourceType.ResIdf_Document)) {
					docsResType = ResourceType.Res_Document;
				} else if(resID.startsWith(ResourceType.ResIdf_Presentation)) {
					docsResType = ResourceType.Res_Presentation;
				} else if(resID.startsWith(ResourceType.ResIdf_Spreadsheet)) {
					docsResType = ResourceType.Res_Spreadsheet;
				} else if(resID.startsWith(ResourceType.ResIdf_Pdf)) {
					docsResType = ResourceType.Res_Pdf;
				} else if(resID.startsWith(ResourceType.ResIdf_File)) {
					docsResType = ResourceType.Res_File;
				} else if(resID.startsWith(ResourceType.ResIdf_Folder)) {
					docsResType = ResourceType.Res_Folder;
				} else if(resID.startsWith(ResourceType.ResIdf_Drawing)) {
					docsResType = ResourceType.Res_Drawing;
				} else {
					docsResType = ResourceType.Res_Unknown;
				}
				return docsResType;
			}
		}
	}
	
	/**
	 * Parses updated as UTC with DateFormat, then reformats it with the same pattern in the
	 * default time zone, so the trailing Z stays though the time is local, e.g. 10:20:30 UTC
	 * becomes 18:20:30 under a UTC+8 default. A null updated gives "" uncached; a parse failure
	 * caches "".
	 */
	public String getLastUpdate() {
		if(updated == null) {
			return "";
		} else {
			if(docsLastUpdate == null) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = sdf.parse(updated);
					sdf.setTimeZone(TimeZone.getDefault());
					docsLastUpdate = sdf.format(date);
				} catch(ParseException e) {
					e.printStackTrace();
					docsLastUpdate = "";
				}
			}
			return docsLastUpdate;
		}
	}
	
	/**
	 * Cuts the fixed-width local string into its date (characters 0 to 9) and time (11 to 18)
	 * joined by a space, giving yyyy-MM-dd HH:mm:ss; an empty last update caches "".
	 */
	public String getDisplayLastUpdate() {
		if(docsDisplayLastUpdate == null) {
			String inDate = getLastUpdate();
			if(inDate == null || inDate.equals("")) {
				docsDisplayLastUpdate = "";
			} else {
				docsDisplayLastUpdate = String.format("%s %s", inDate.substring(0, 10), inDate.substring(11, 19));
			}
		}
		return docsDisplayLastUpdate;
	}
	
	/**
	 * Copies, in order, each entry the filter accepts into a new list; a null filter keeps all,
	 * and entrys must be non-null.
	 */
	public static List<Entry> listEntrys(List<Entry> entrys, EntryFilter filter) {
		List<Entry> retEntryList = new ArrayList<Entry>();
		if(entrys.size() > 0) {
			for(Entry entry : entrys) {
				if(filter == null || filter.accept(entry)) {
					retEntryList.add(entry);
				}
			}
		}
		return retEntryList;
	}
	
	/**
	 * Keeps entries whose parent link, as found by Link.find, ends with the part of parentID after
	 * its last colon, or all of parentID if it has none; e.g. "folder:abc" matches parents ending
	 * in "abc". Null entries and those lacking id or links are skipped.
	 */
	public static List<Entry> listEntrys(List<Entry> entrys, String parentID) {
		/* 1. get parent resourceID */
		String parentResID = parentID.substring(parentID.lastIndexOf(":")+1);
		/* 2. start to find the child of parentResID */
		List<Entry> retEntryList = new ArrayList<Entry>();
		if(entrys.size() > 0) {
			for(Entry entry : entrys) {
				if(entry != null && entry.id != null && entry.links != null) {
					String strParent = Link.find(entry.links, LinkRelParent);
					if(strParent != null) {
						if(strParent.endsWith(parentResID)) {
							retEntryList.add(entry);
						}
					}
				}
			}
		}
		return retEntryList;
	}
	
	/**
	 * Treats an entry as a root child when it is null, lacks id or links, or has no parent link;
	 * any parent link gives false.
	 */
	public static boolean isRootChildEntry(Entry entry) {
		if(entry == null || entry.id == null ||
		   entry.links == null) {
			return true;
		}
		String strParent = Link.find(entry.links, LinkRelParent);
		if(strParent == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Starred when the category with term CategoryTermStar has the label "starred"; the answer is
	 * cached in starredLabel as 1 or 0.
	 */
	public boolean isStarredLable() {
		if(starredLabel != -1) {
			if(starredLabel > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			String starLabel = Category.findLabel(categorys, CategoryTermStar);
			if(starLabel != null && starLabel.equals(TermStarLabelValue)) {
				starredLabel = 1;
			} else {
				starredLabel = 0;
			}
			if(starredLabel > 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
