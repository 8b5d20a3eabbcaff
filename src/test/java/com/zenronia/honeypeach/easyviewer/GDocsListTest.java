package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stub.DocsService;

@RunWith(RobolectricTestRunner.class)
public class GDocsListTest {
	private static final long HOUR = 3600 * 1000L;
	private DocsService service;
	private DocsService.Account account;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		account = TestSupport.signedIn(service);
	}

	private String add(String kind, String title, long age, String parent) {
		return account.add(kind, title, System.currentTimeMillis() - age, parent, false, "text/plain",
				title.getBytes(StandardCharsets.UTF_8));
	}

	private ActGDocsList open() {
		ActGDocsList list = Robolectric.buildActivity(ActGDocsList.class).setup().get();
		TestSupport.waitUntil("the list", () -> list.getListAdapter() != null && list.bGetGDocsListFinished);
		return list;
	}

	private static String rows(ListAdapter adapter) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			EntryBind bind = (EntryBind) adapter.getItem(i);
			out.append(bind.isSeparator ? "[" + bind.dateDivede + "]" : bind.entry.title).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void listsEntriesUnderDateSeparators() {
		add("document", "Notes", HOUR / 60, null);
		add("spreadsheet", "Budget", 400 * 24 * HOUR, null);
		ActGDocsList list = open();
		assertNotNull(account.find("DocumentsEasyViewer-Temp"));
		assertTrue(rows(list.getListAdapter()), rows(list.getListAdapter()).matches(
				"\\[TODAY\\] (DocumentsEasyViewer-Temp Notes|Notes DocumentsEasyViewer-Temp) \\[MOREEARLY\\] Budget"));
	}
}
