/*
 * Robolectric tests of ActGDocsList on the DocsService stub with a signed-in account; each test
 * adds entries with an age before the list opens. open waits for the adapter and
 * bGetGDocsListFinished. rows writes EntryBind items as titles, with date separators in brackets.
 * choose drives the quick-action popups of the top bar. Opening the list creates the
 * DocumentsEasyViewer-Temp folder, so it shows up in most listings. tearDown stops any viewer a
 * test started.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stub.DocsService;
import stub.Renderer;

/** The online documents list, its filters, collections, entries and menu. */
@RunWith(RobolectricTestRunner.class)
public class GDocsListTest {
	/**
	 * Milliseconds, since ages are subtracted from System.currentTimeMillis.
	 */
	private static final long HOUR = 3600 * 1000L;
	private static final long DAY = 24 * HOUR;
	private DocsService service;
	private DocsService.Account account;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		account = TestSupport.signedIn(service);
	}

	@After
	public void tearDown() {
		TestSupport.stopViewer();
	}

	/**
	 * Adds a text/plain entry whose content is its own title, and returns the entry's id for use
	 * as a parent.
	 */
	private String add(String kind, String title, long age, String parent, boolean starred) {
		return account.add(kind, title, System.currentTimeMillis() - age, parent, starred, "text/plain",
				title.getBytes(StandardCharsets.UTF_8));
	}

	private ActGDocsList open() {
		ActGDocsList list = Robolectric.buildActivity(ActGDocsList.class).setup().get();
		// The list loads off the main thread, so the test polls until both the adapter and the
		// finished flag are there.
		TestSupport.waitUntil("the list", () -> list.getListAdapter() != null && list.bGetGDocsListFinished);
		return list;
	}

	private static String rows(ActGDocsList list) {
		ListAdapter adapter = list.getListAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A separator prints its date group, such as TODAY or MOREEARLY.
			EntryBind bind = (EntryBind) adapter.getItem(i);
			out.append(bind.isSeparator ? "[" + bind.dateDivede + "]" : bind.entry.title).append(' ');
		}
		return out.toString().trim();
	}

	private static int row(ActGDocsList list, String title) {
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			EntryBind bind = (EntryBind) adapter.getItem(i);
			if (!bind.isSeparator && bind.entry.title.equals(title)) {
				return i;
			}
		}
		throw new AssertionError(title + " not in " + rows(list));
	}

	private static void tap(ActGDocsList list, String title) {
		int position = row(list, title);
		list.getListView().performItemClick(null, position, position);
	}

	/** Opens the popup of a top bar button and taps its row with that title. */
	private static void choose(ActGDocsList list, int button, String title) {
		list.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(net.londatiga.android.R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(net.londatiga.android.R.id.title)).getText().toString().equals(title)) {
				// Every popup row must carry an icon, and the popup must close once a row is
				// tapped.
				assertNotNull(((ImageView) item.findViewById(net.londatiga.android.R.id.icon)).getDrawable());
				item.performClick();
				assertFalse(popup.isShowing());
				return;
			}
		}
		throw new AssertionError(title + " not in the popup");
	}

	/** Back as gesture navigation sends it: key down and key up with no layout pass between. */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void listsEntriesUnderDateSeparatorsWithStarAndTypeIcons() {
		// HOUR / 60 is one minute, so Notes falls under TODAY; 400 days puts Budget under
		// MOREEARLY.
		add("document", "Notes", HOUR / 60, null, true);
		add("spreadsheet", "Budget", 400 * DAY, null, false);
		ActGDocsList list = open();
		assertNotNull(account.find("DocumentsEasyViewer-Temp"));
		assertEquals("[TODAY] DocumentsEasyViewer-Temp Notes [MOREEARLY] Budget", rows(list));
		View notes = list.getListAdapter().getView(row(list, "Notes"), null, list.getListView());
		// getCreatedFromResId ties each icon to its drawable resource: a star for Notes and the
		// text type icon.
		assertEquals(R.drawable.gdocs_star, shadowOf(((ImageView) notes.findViewById(R.id.gdocs_iv_star)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ext_gdocs_text, shadowOf(((ImageView) notes.findViewById(R.id.gdocs_iv_icon)).getDrawable()).getCreatedFromResId());
		View budget = list.getListAdapter().getView(row(list, "Budget"), null, list.getListView());
		assertEquals(R.drawable.gdocs_star_unstarred, shadowOf(((ImageView) budget.findViewById(R.id.gdocs_iv_star)).getDrawable()).getCreatedFromResId());
		// Dates in the list carry seconds, unlike the file explorer's.
		assertTrue(((TextView) budget.findViewById(R.id.gdocs_tv_updatedate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void laterPagesWaitBehindTheMoreBar() {
		for (int i = 1; i <= 5; i++) {
			add("document", "Doc " + i, i * HOUR, null, false);
		}
		// Two entries a page: the first page holds the temp folder and Doc 1, and the rest wait
		// behind the bar.
		service.pageSize = 2;
		ActGDocsList list = open();
		assertEquals("[TODAY] DocumentsEasyViewer-Temp Doc 1", rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.gdocslist_bottomstatusbar).getVisibility());
		// No wait follows the click, so all the remaining pages are loaded within it, after which
		// the bar hides.
		list.findViewById(R.id.gdocslist_bottom_more).performClick();
		assertEquals("[TODAY] DocumentsEasyViewer-Temp Doc 1 Doc 2 Doc 3 Doc 4 Doc 5", rows(list));
		assertEquals(View.GONE, list.findViewById(R.id.gdocslist_bottomstatusbar).getVisibility());
	}

	@Test
	public void withoutAnAccountTheListAsksForOneFirst() {
		RuntimeEnvironment.getApplication().getSharedPreferences("DocsSample", 0).edit().clear().commit();
		add("pdf", "Manual", HOUR, null, false);
		ActGDocsList list = Robolectric.buildActivity(ActGDocsList.class).setup().get();
		Intent pick = TestSupport.nextStarted(list);
		assertEquals(GoogleAccountActivity.class.getName(), pick.getComponent().getClassName());
		// Saves the tokens that the account screen would have fetched for this account.
		TestSupport.chooseAccount(TestSupport.ACCOUNT, TestSupport.WRITELY, TestSupport.WISE);
		// AStatus 1 with newAName is what GoogleAccountActivity returns for a new choice.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("AStatus", 1).putExtra("newAName", TestSupport.ACCOUNT));
		TestSupport.waitUntil("the list", () -> list.getListAdapter() != null && list.bGetGDocsListFinished);
		// The rows are the message, so a failure shows what was listed.
		assertTrue(rows(list), rows(list).contains("Manual"));
	}

	@Test
	public void filterAndSortPopups() {
		add("document", "Zeta", HOUR, null, true);
		add("presentation", "Alpha", 2 * HOUR, null, false);
		add("pdf", "Manual", 3 * HOUR, null, false);
		// The Word mime type makes this entry count among the office files.
		account.add("file", "Report.docx", System.currentTimeMillis() - 4 * HOUR, null, false,
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document", new byte[] { 1 });
		ActGDocsList list = open();
		choose(list, R.id.gdocstopbar_filterby, "Starred");
		assertEquals("[TODAY] Zeta", rows(list));
		choose(list, R.id.gdocstopbar_filterby, "Office files");
		assertEquals("[TODAY] Report.docx", rows(list));
		choose(list, R.id.gdocstopbar_filterby, "Spreadsheets");
		// No spreadsheets: the list is empty and the empty text reads No item.
		assertEquals("", rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.gdocslist_middle_emptytext).getVisibility());
		assertEquals("No item", ((TextView) list.findViewById(R.id.gdocslist_middle_emptytext)).getText().toString());
		choose(list, R.id.gdocstopbar_filterby, "All items");
		choose(list, R.id.gdocstopbar_sortby, "Title");
		// The title sort has no separators and orders everything by name.
		assertEquals("Alpha DocumentsEasyViewer-Temp Manual Report.docx Zeta", rows(list));
		choose(list, R.id.gdocstopbar_sortby, "Date");
		assertTrue(rows(list).startsWith("[TODAY]"));
	}

	@Test
	public void foldersOpenAndBackGoesUpThenLeaves() {
		String folder = add("folder", "Projects", HOUR, null, false);
		add("document", "Plan", 2 * HOUR, folder, false);
		ActGDocsList list = open();
		assertTrue(list.getListView().requestFocus());
		tap(list, "Projects");
		// Runs the posted work of opening the folder before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[TODAY] Plan", rows(list));
		assertEquals("Projects", ((TextView) list.findViewById(R.id.gdocslist_status_text)).getText().toString());
		// Back inside a folder goes up to the root listing; at the root, the first back only shows
		// a toast and the second finishes.
		back(list);
		assertTrue(rows(list).contains("Projects"));
		back(list);
		assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		back(list);
		assertTrue(list.isFinishing());
	}

	@Test
	public void collectionsFilterListsTheRootFolders() {
		String folder = add("folder", "Projects", HOUR, null, false);
		add("folder", "Inner", HOUR, folder, false);
		ActGDocsList list = open();
		choose(list, R.id.gdocstopbar_filterby, "Collections");
		// Only root folders are listed, so Inner, inside Projects, is left out.
		TestSupport.waitUntil("the collections", () -> rows(list).equals("DocumentsEasyViewer-Temp Projects"));
	}

	@Test
	public void documentsAreExportedUploadedViewedAndTheCopyDeleted() {
		add("document", "Letter", HOUR, null, false);
		add("spreadsheet", "Sums", 2 * HOUR, null, false);
		ActGDocsList list = open();
		for (String title : new String[] { "Letter", "Sums" }) {
			tap(list, title);
			Intent started = TestSupport.waitForStarted(list, ActExternal.class);
			// FT is 1 for exported documents and 2 for the drawing exported as an image.
			assertEquals(1, started.getIntExtra("FT", 0));
			String copy = started.getStringExtra("RESID");
			DocsService.Doc uploaded = account.docs.get(copy);
			assertEquals(account.find("DocumentsEasyViewer-Temp").resId, uploaded.parentId);
			assertTrue(uploaded.title.startsWith("dev_temp_"));

			ActExternal external = Robolectric.buildActivity(ActExternal.class, started).setup().get();
			// ActExternal, built from the same intent, must go on to start ActDocsView; the viewer
			// is stopped before the next title.
			TestSupport.waitForStarted(external, ActDocsView.class);
			TestSupport.stopViewer();

			TestSupport.refuseNetworkOnMainThread();
			// OK from the viewer deletes the uploaded copy, which the test polls for.
			shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
			TestSupport.waitUntil("the copy deleted", () -> account.docs.get(copy) == null);
		}
	}

	@Test
	public void drawingIsExportedAsAPngAndShown() {
		add("drawing", "Sketch", HOUR, null, false);
		ActGDocsList list = open();
		tap(list, "Sketch");
		Intent started = TestSupport.waitForStarted(list, ActExternal.class);
		assertEquals(2, started.getIntExtra("FT", 0));
		// NL holds file paths; the first is the drawing's image, decoded to check its 800-pixel
		// width.
		String png = started.getStringArrayExtra("NL")[0];
		assertEquals(800, BitmapFactory.decodeFile(png).getWidth());
	}

	@Test
	public void filesAreViewedDirectlyOrRefused() throws Exception {
		account.add("pdf", "Manual", System.currentTimeMillis() - HOUR, null, false, "application/pdf",
				Renderer.textPdf("manual"));
		account.add("file", "Plan.dxf", System.currentTimeMillis() - 2 * HOUR, null, false, "application/dxf", new byte[] { 1 });
		account.add("file", "Song.mp3", System.currentTimeMillis() - 3 * HOUR, null, false, "audio/mpeg", new byte[] { 1 });
		ActGDocsList list = open();
		tap(list, "Manual");
		// A PDF opens directly with its own resId, with no uploaded copy.
		Intent pdf = TestSupport.nextStarted(list);
		assertEquals(account.find("Manual").resId, pdf.getStringExtra("RESID"));
		// SP is 0 for the PDF and 1 for the dxf file.
		assertEquals(0, pdf.getIntExtra("SP", 0));
		tap(list, "Plan.dxf");
		assertEquals(1, TestSupport.nextStarted(list).getIntExtra("SP", 0));
		tap(list, "Song.mp3");
		// An audio file starts nothing and only shows the toast.
		assertNull(TestSupport.nextStarted(list));
		assertEquals("This file type is not supported.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedExportShowsADialog() {
		String letter = add("document", "Letter", HOUR, null, false);
		ActGDocsList list = open();
		// Removing the entry after listing makes its export fail, which brings up the failure
		// dialog and no viewer.
		account.docs.remove(letter);
		tap(list, "Letter");
		TestSupport.waitUntil("the failure dialog", () -> TestSupport.latestDialog() != null
				&& TestSupport.latestDialog().isShowing() && !(TestSupport.latestDialog() instanceof android.app.ProgressDialog));
		assertNull(TestSupport.nextStarted(list));
	}

	@Test
	public void menuShowsAboutIconsAndSwitchesAccounts() {
		add("document", "Mine", HOUR, null, false);
		// A second device account with its own document, used to check the switch.
		TestSupport.addDeviceAccount(service, "second@example.com", "writely-2", "wise-2").add("document", "Theirs",
				System.currentTimeMillis() - HOUR, null, false, "text/plain", "theirs".getBytes(StandardCharsets.UTF_8));
		ActGDocsList list = open();
		// Menu item 0 opens About, whose dialog mentions collections.
		assertTrue(shadowOf(list).clickMenuItem(0));
		Dialog about = TestSupport.latestDialog();
		assertTrue(TestSupport.texts(about.getWindow().getDecorView()).contains("collections"));

		// A RoboMenu filled by the activity's own callbacks, to read the title of item 1.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onPrepareOptionsMenu(menu);
		assertEquals("Switch account", menu.findItem(1).getTitle().toString());
		shadowOf(list).clickMenuItem(1);
		Intent pick = TestSupport.nextStarted(list);
		assertEquals(GoogleAccountActivity.class.getName(), pick.getComponent().getClassName());
		TestSupport.chooseAccount("second@example.com", "writely-2", "wise-2");
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("AStatus", 1).putExtra("newAName", "second@example.com"));
		// The list reloads for the chosen account and shows only that account's entries.
		TestSupport.waitUntil("the other list", () -> list.getListAdapter() != null && rows(list).contains("Theirs"));
		assertFalse(rows(list).contains("Mine"));
	}
}
