package com.zenronia.honeypeach.gdocsaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenronia.honeypeach.gdocsaccess.docsmodel.Category;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.Entry;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.Link;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.ResourceType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Type, parent and star tests of the list's entries. */
public class EntryTest {
	private static Entry entry(String resID, String parentHref, String starLabel) {
		Entry entry = new Entry();
		entry.id = "https://docs.google.com/feeds/id/" + resID;
		entry.resID = resID;
		entry.links = new ArrayList<Link>();
		Link self = new Link();
		self.rel = "self";
		self.href = "https://docs.google.com/feeds/default/private/full/" + resID;
		entry.links.add(self);
		if (parentHref != null) {
			Link parent = new Link();
			parent.rel = "http://schemas.google.com/docs/2007#parent";
			parent.href = parentHref;
			entry.links.add(parent);
		}
		entry.categorys = new ArrayList<Category>();
		if (starLabel != null) {
			Category star = new Category();
			star.term = "http://schemas.google.com/g/2005/labels#starred";
			star.label = starLabel;
			entry.categorys.add(star);
		}
		return entry;
	}

	@Test
	public void typeComesFromTheResourceIdPrefix() {
		String[] ids = { "document:a", "spreadsheet:a", "presentation:a", "pdf:a", "file:a", "folder:a", "drawing:a", "audio:a" };
		int[] types = { ResourceType.Res_Document, ResourceType.Res_Spreadsheet, ResourceType.Res_Presentation,
				ResourceType.Res_Pdf, ResourceType.Res_File, ResourceType.Res_Folder, ResourceType.Res_Drawing,
				ResourceType.Res_Unknown };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], types[i], entry(ids[i], null, null).getResType());
		}
		assertEquals(ResourceType.Res_Unknown, new Entry().getResType());
	}

	@Test
	public void childrenAreFoundByTheirParentLink() {
		Entry inside = entry("document:1", "https://docs.google.com/feeds/default/private/full/folder%3Aabc", null);
		Entry elsewhere = entry("document:2", "https://docs.google.com/feeds/default/private/full/folder%3Axyz", null);
		Entry top = entry("document:3", null, null);
		List<Entry> all = Arrays.asList(inside, elsewhere, top, null);
		assertEquals(Arrays.asList(inside), Entry.listEntrys(all, "folder:abc"));
		assertTrue(Entry.isRootChildEntry(top));
		assertFalse(Entry.isRootChildEntry(inside));
	}

	@Test
	public void starredNeedsTheStarredLabel() {
		assertTrue(entry("document:1", null, "starred").isStarredLable());
		assertFalse(entry("document:1", null, "viewed").isStarredLable());
		assertFalse(entry("document:1", null, null).isStarredLable());
	}

	@Test
	public void updateTimeIsShownInTheLocalZone() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		try {
			Entry entry = entry("document:1", null, null);
			entry.updated = "2026-12-14T23:30:00.000Z";
			assertEquals("2026-12-15 08:30:00", entry.getDisplayLastUpdate());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
