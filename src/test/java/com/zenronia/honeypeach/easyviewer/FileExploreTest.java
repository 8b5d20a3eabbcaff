/*
 * Robolectric tests of FileExploreActivity, signed in on the DocsService stub. setUp fills the
 * storage root with Docs/x.pdf, Docs/Sub/y.docx, z.pdf and a 1536-byte notes.txt. Helpers read the
 * adapter's FileItem rows as text, tap a row by name and read a text from a row's view. Tests wait
 * on mExecuteStatus before checking rows. Upload tests follow a file into the account and back
 * through the ActExternal result.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.fileexplore.FileItem;
import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import stub.DocsService;
import stub.Renderer;

/** Local files, uploaded to be viewed, and the filter over all of storage. */
@RunWith(RobolectricTestRunner.class)
public class FileExploreTest {
	private DocsService service;
	private DocsService.Account account;
	private File root;
	private byte[] pdf;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		account = TestSupport.signedIn(service);
		root = TestSupport.storageRoot();
		pdf = Renderer.textPdf("local");
		new File(root, "Docs/Sub").mkdirs();
		Files.write(new File(root, "Docs/x.pdf").toPath(), pdf);
		Files.write(new File(root, "Docs/Sub/y.docx").toPath(), new byte[] { 1, 2 });
		Files.write(new File(root, "z.pdf").toPath(), pdf);
		// 1536 bytes is 1536/1024 = 1.50 KB, the size the row detail shows.
		Files.write(new File(root, "notes.txt").toPath(), new byte[1536]);
	}

	private FileExploreActivity open() {
		FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class).setup().get();
		// The folder is listed off the main thread; these tests treat status 0 as the listing
		// being done.
		TestSupport.waitUntil("the folder", () -> explorer.getListAdapter() != null && explorer.mExecuteStatus == 0);
		return explorer;
	}

	/**
	 * Separators print as their text in brackets and files by name, separated by spaces; a null
	 * adapter gives an empty string.
	 */
	private static String rows(FileExploreActivity explorer) {
		ListAdapter adapter = explorer.getListAdapter();
		StringBuilder out = new StringBuilder();
		if (adapter == null) {
			return "";
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			FileItem item = (FileItem) adapter.getItem(i);
			out.append(item.isSeparator ? "[" + item.feSeparator.getSeparatorText() + "]" : item.name).append(' ');
		}
		return out.toString().trim();
	}

	private static void tap(FileExploreActivity explorer, String name) {
		ListAdapter adapter = explorer.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			FileItem item = (FileItem) adapter.getItem(i);
			if (!item.isSeparator && item.name.equals(name)) {
				explorer.getListView().performItemClick(null, i, i);
				return;
			}
		}
		// The failure lists the rows there are, so a wrong order or name shows at once.
		throw new AssertionError(name + " not in " + rows(explorer));
	}

	private static String detail(FileExploreActivity explorer, String name, int id) {
		ListAdapter adapter = explorer.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((FileItem) adapter.getItem(i)).name.equals(name)) {
				return ((TextView) adapter.getView(i, null, explorer.getListView()).findViewById(id)).getText().toString();
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void listsFoldersFirstThenFilesAndBrowses() {
		FileExploreActivity explorer = open();
		// Folders come before files, each in name order, so .easyviewer and Docs lead.
		assertEquals(".easyviewer Docs notes.txt z.pdf", rows(explorer));
		// Docs holds Sub and x.pdf, hence 2 item.
		assertEquals("2 item", detail(explorer, "Docs", R.id.fe_tv_item));
		// Size with two decimals, then the change time to the minute.
		assertTrue(detail(explorer, "notes.txt", R.id.fe_tv_updatedate).matches("1\\.50KB \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		tap(explorer, "Docs");
		TestSupport.waitUntil("Docs", () -> rows(explorer).equals("Sub x.pdf"));
		TestSupport.back(explorer);
		TestSupport.waitUntil("the root again", () -> rows(explorer).startsWith(".easyviewer"));
		// Back at the root doesn't leave at once; it asks for a second press.
		TestSupport.back(explorer);
		assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supportedFileIsUploadedViewedAndDeleted() {
		FileExploreActivity explorer = open();
		tap(explorer, "z.pdf");
		// A progress dialog is up while z.pdf is being uploaded.
		assertTrue(TestSupport.latestDialog() instanceof ProgressDialog);
		Intent viewer = TestSupport.waitForStarted(explorer, ActExternal.class);
		DocsService.Doc uploaded = account.docs.get(viewer.getStringExtra("RESID"));
		// The upload is a copy with a dev_temp_ prefix, placed in the DocumentsEasyViewer-Temp
		// folder with the same bytes.
		assertEquals("dev_temp_z.pdf", uploaded.title);
		assertEquals(account.find("DocumentsEasyViewer-Temp").resId, uploaded.parentId);
		assertArrayEquals(pdf, uploaded.content);
		TestSupport.refuseNetworkOnMainThread();
		shadowOf(explorer).receiveResult(viewer, Activity.RESULT_OK, null);
		// When the viewer returns OK, the uploaded copy is deleted.
		TestSupport.waitUntil("the copy deleted", () -> account.docs.get(uploaded.resId) == null);
	}

	@Test
	public void unsupportedFileShowsAHint() {
		FileExploreActivity explorer = open();
		tap(explorer, "notes.txt");
		assertEquals("This file type is not supported.", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.nextStarted(explorer));
	}

	@Test
	public void largeFileAsksFirstAndBackStopsTheUpload() throws Exception {
		// 6 * 1024 * 1024 = 6291456 bytes, big enough that the app asks before uploading.
		try (RandomAccessFile big = new RandomAccessFile(new File(root, "big.pdf"), "rw")) {
			big.setLength(6 * 1024 * 1024);
		}
		FileExploreActivity explorer = open();
		tap(explorer, "big.pdf");
		// Confirms the question about the size, which starts the upload.
		TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		Dialog progress = TestSupport.latestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Back on the progress dialog closes it; the upload thread must then end and leave no
		// copy, and no viewer must start.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(progress.isShowing());
		TestSupport.waitUntil("the stopped upload", () -> !explorer.mUploadThread.isAlive());
		TestSupport.waitUntil("no copy left", () -> account.find("dev_temp_big.pdf") == null);
		assertNull(TestSupport.nextStarted(explorer));
	}

	@Test
	public void failedUploadShowsADialog() {
		FileExploreActivity explorer = open();
		// Reset only after the folder is listed, so only the upload meets the reset service; a
		// failure dialog and no viewer are expected.
		service.reset();
		tap(explorer, "z.pdf");
		TestSupport.waitUntil("the failure dialog", () -> !(TestSupport.latestDialog() instanceof ProgressDialog)
				&& TestSupport.latestDialog().isShowing());
		assertNull(TestSupport.nextStarted(explorer));
	}

	@Test
	public void withoutAnAccountBrowsingWaitsForOne() {
		// Clearing the preferences removes the saved account, so the explorer asks for one first.
		RuntimeEnvironment.getApplication().getSharedPreferences("DocsSample", 0).edit().clear().commit();
		FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class).setup().get();
		Intent pick = TestSupport.nextStarted(explorer);
		assertEquals(GoogleAccountActivity.class.getName(), pick.getComponent().getClassName());
		assertNull(explorer.getListAdapter());
		// Cancelling the account choice finishes the explorer, which has still listed nothing.
		shadowOf(explorer).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void filterListsMatchesOfAllStorageUnderTheirFolders() {
		FileExploreActivity explorer = open();
		explorer.findViewById(R.id.fetopbar_filterby).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(net.londatiga.android.R.id.tracks);
		// The filter popup has six rows, and row 1 is PDF.
		assertEquals(6, tracks.getChildCount());
		View pdfRow = tracks.getChildAt(1);
		assertEquals("PDF", ((TextView) pdfRow.findViewById(net.londatiga.android.R.id.title)).getText().toString());
		pdfRow.performClick();
		TestSupport.waitUntil("the scan", () -> explorer.mExecuteStatus == 0);
		// Matches are grouped under their folders, root before Docs, because a folder's matches
		// are reported before its subfolders; y.docx doesn't match PDF.
		assertEquals("[" + root.getPath() + "] z.pdf [" + new File(root, "Docs").getPath() + "] x.pdf", rows(explorer));

		tap(explorer, "x.pdf");
		// A filtered match uploads like a listed file, under the same dev_temp_ name.
		assertEquals("dev_temp_x.pdf", account.docs.get(TestSupport.waitForStarted(explorer, ActExternal.class).getStringExtra("RESID")).title);

		// Back from the filter results returns to the plain root listing.
		TestSupport.back(explorer);
		TestSupport.waitUntil("the folder again", () -> rows(explorer).equals(".easyviewer Docs notes.txt z.pdf"));
	}
}
