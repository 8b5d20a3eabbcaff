/*
 * Tests the remote-document flow. ActRemoteURL fetches a URL published on the stub service and
 * counts its pages, then starts ActDocsView, which shows pages in an ImageSwitcher and reacts to
 * flings, double taps, pinches, drags and Back. Each test builds the next activity from the intent
 * the previous one started. Tests wait with waitUntil because fetching and rendering finish later
 * and report through the DocHost held in GlobalSingleton; tearDown stops that host so its work
 * does not spill into the next test. The touch helpers build MotionEvents with explicit
 * timestamps, since gesture detection depends on the gaps between events.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronia.honeypeach.easyviewer.model.DocHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.DocsService;
import stub.Renderer;

/** A document at a URL, opened from the app or from another app, and its viewer. */
@RunWith(RobolectricTestRunner.class)
public class RemoteUrlTest {
	private DocsService service;
	/**
	 * URL at which the stub serves a PDF of three pages, one for each form-feed-separated text.
	 */
	private String threePages;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		threePages = service.publish("three.pdf", Renderer.textPdf("page one\fpage two\fpage three"));
	}

	@After
	public void tearDown() {
		TestSupport.stopViewer();
	}

	/**
	 * Types the URL and presses Go, as a user would; the fetch is started but not waited for.
	 */
	private ActRemoteURL go(String url) {
		ActRemoteURL remote = Robolectric.buildActivity(ActRemoteURL.class).setup().get();
		((EditText) remote.findViewById(R.id.rut_eturl)).setText(url);
		remote.findViewById(R.id.rut_btgo).performClick();
		return remote;
	}

	/** The viewer as ActRemoteURL opens it for the three-page document. */
	private ActDocsView openViewer() {
		// The page label reads " 1 / 3 " with spaces on both sides, and the tests treat a non-null
		// tag on the switcher as page 1 being drawn, so both waits together mean the first page is
		// ready.
		ActRemoteURL remote = go(threePages);
		Intent started = TestSupport.waitForStarted(remote, ActDocsView.class);
		ActDocsView view = Robolectric.buildActivity(ActDocsView.class, started).setup().get();
		TestSupport.waitUntil("the page count", () -> label(view).equals(" 1 / 3 "));
		TestSupport.waitUntil("page 1", () -> view.findViewById(R.id.docsview_sview).getTag() != null);
		return view;
	}

	/**
	 * Reads the page label, for example " 2 / 3 " on the second of three pages.
	 */
	private static String label(ActDocsView view) {
		return ((TextView) view.findViewById(R.id.docsview_pagenum)).getText().toString();
	}

	@Test
	public void goProbesThePagesAndOpensTheViewer() {
		ActRemoteURL remote = go(threePages);
		// The progress dialog is up straight after Go, before any result.
		assertTrue(TestSupport.latestDialog() instanceof ProgressDialog);
		Intent started = TestSupport.waitForStarted(remote, ActDocsView.class);
		assertTrue(started.getIntExtra("TotalPage", 0) > 0);
		// The viewer is started with HaveMore set, so it opens while more pages are still to come.
		assertTrue(started.getBooleanExtra("HaveMore", false));
		// The grid of supported-format logos holds six entries.
		assertEquals(6, ((GridView) remote.findViewById(R.id.remoteurl_supportlogo)).getAdapter().getCount());
	}

	@Test
	public void unreadableUrlShowsTheErrorDialog() {
		// Nothing is published at this path, so the fetch fails.
		ActRemoteURL remote = go("http://localhost/samples/missing.pdf");
		// The error dialog must replace the progress dialog as the latest one; checking only
		// isShowing would already pass on the progress dialog.
		TestSupport.waitUntil("the error dialog", () -> !(TestSupport.latestDialog() instanceof ProgressDialog)
				&& TestSupport.latestDialog().isShowing());
		assertNull(TestSupport.nextStarted(remote));
		// Go is enabled again after a failure, so the user can retry.
		assertTrue(remote.findViewById(R.id.rut_btgo).isEnabled());
	}

	@Test
	public void backOnTheProgressDialogCancels() {
		ActRemoteURL remote = go(threePages);
		Dialog progress = TestSupport.latestDialog();
		// Back on the progress dialog cancels the fetch: the dialog closes, the viewer is never
		// started and Go comes back.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitUntil("the fetch to end", () -> !progress.isShowing());
		assertNull(TestSupport.nextStarted(remote));
		assertTrue(remote.findViewById(R.id.rut_btgo).isEnabled());
	}

	@Test
	public void viewIntentFromAnotherAppOpensTheViewerStraightAway() {
		// A VIEW intent carries the URL as its data, the way another app opens a link.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(threePages));
		ActRemoteURL remote = Robolectric.buildActivity(ActRemoteURL.class, view).setup().get();
		assertEquals(threePages, ((EditText) remote.findViewById(R.id.rut_eturl)).getText().toString());
		// From another app the flow goes through ActExternal rather than waiting for Go to be
		// pressed.
		Intent external = TestSupport.nextStarted(remote);
		assertEquals(ActExternal.class.getName(), external.getComponent().getClassName());
		ActivityController<ActExternal> act = Robolectric.buildActivity(ActExternal.class, external).setup();
		// Turned while the pages are counted: the old screen's host goes with it.
		DocHost first = GlobalSingleton.instance().getDocsHost();
		// recreate destroys ActExternal and builds a new one; the old host's thread must end, and
		// the new instance must still open the viewer.
		act.recreate();
		TestSupport.waitUntil("the first host to end", () -> !first.isAlive());
		TestSupport.waitForStarted(act.get(), ActDocsView.class);
	}

	@Test
	public void viewerPagesThroughTheDocument() {
		ActDocsView view = openViewer();
		// The switcher's tag is a RectF, and for this document its width must be exactly 1000.
		assertEquals(1000f, ((RectF) view.findViewById(R.id.docsview_sview).getTag()).width(), 0f);
		// A fling from right to left goes to the next page, and one from left to right goes back.
		fling(view, 800, 100);
		TestSupport.waitUntil("page 2", () -> label(view).equals(" 2 / 3 "));
		fling(view, 100, 800);
		TestSupport.waitUntil("page 1 again", () -> label(view).equals(" 1 / 3 "));

		// Share offers the pages as image files, through a chooser wrapping SEND_MULTIPLE with
		// file URIs.
		view.findViewById(R.id.dvtopbar_shareview).performClick();
		Intent chooser = TestSupport.nextStarted(view);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("android.intent.action.SEND_MULTIPLE", share.getAction());
		assertEquals("image/*", share.getType());
		ArrayList<Uri> pages = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("file", pages.get(0).getScheme());

		// Once rendering has ended, Back no longer asks in a dialog: the first press shows a hint
		// toast and only the second one finishes.
		TestSupport.waitUntil("all pages", () -> GlobalSingleton.instance().getDocsHost().getRenderStatus() == 0x00040000);
		TestSupport.back(view);
		assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
		TestSupport.back(view);
		assertTrue(view.isFinishing());
	}

	/** The viewer while a hundred pages are still loading. */
	private ActDocsView openLoading() throws Exception {
		// Builds "1\f2\f…\f100", a hundred one-number pages, so rendering is far from done when
		// the viewer opens.
		StringBuilder pages = new StringBuilder("1");
		for (int page = 2; page <= 100; page++) {
			pages.append('\f').append(page);
		}
		ActRemoteURL remote = go(service.publish("long.pdf", Renderer.textPdf(pages.toString())));
		Intent started = TestSupport.waitForStarted(remote, ActDocsView.class);
		ActDocsView view = Robolectric.buildActivity(ActDocsView.class, started).setup().get();
		// Guards the premise: if rendering had already ended, the tests using this helper would
		// not be testing the loading state.
		assertTrue(GlobalSingleton.instance().getDocsHost().getRenderStatus() != 0x00040000);
		return view;
	}

	@Test
	public void backWhileLoadingAsksToExit() throws Exception {
		ActDocsView view = openLoading();
		TestSupport.back(view);
		// While pages load, Back asks in a dialog, and confirming it finishes the viewer.
		TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(view.isFinishing());
	}

	@Test
	public void doubleTapZoomsPinchScalesDragMovesAndBackReturns() {
		ActDocsView view = openViewer();
		ImageSwitcher switcher = (ImageSwitcher) view.findViewById(R.id.docsview_sview);
		ImageView page = (ImageView) switcher.getCurrentView();
		View root = view.findViewById(R.id.dsroot);
		// The taps and the pinch are centred on the middle of the page area.
		float x = root.getWidth() / 2f;
		float y = root.getHeight() / 2f;
		doubleTap(view, x, y);
		// A double tap zooms in and hides the page label.
		assertEquals(View.GONE, view.findViewById(R.id.docsview_pagenum).getVisibility());
		// The image matrix's X scale after the double tap is the baseline the pinch is measured
		// against.
		float fitted = values(page)[Matrix.MSCALE_X];

		// The fingers spread from 40 to 160 pixels on each side of the centre, four times as wide,
		// while the assert only needs the scale to grow by half.
		pinch(page, x, y, 40, 160);
		float zoomed = values(page)[Matrix.MSCALE_X];
		assertTrue(zoomed + " > " + fitted, zoomed > fitted * 1.5f);
		// The first pinch is counted under Pinch in the HintTimes preferences.
		assertEquals(1, view.getSharedPreferences("HintTimes", 0).getInt("Pinch", 0));
		float left = values(page)[Matrix.MTRANS_X];
		// A 30-pixel drag must shift the matrix translation by the same 30 pixels, within 1.
		drag(page, x, y, x + 30, y);
		assertEquals(left + 30, values(page)[Matrix.MTRANS_X], 1f);

		// Back leaves zoom before it leaves the viewer: the label returns and the page is still 1.
		TestSupport.back(view);
		assertEquals(View.VISIBLE, view.findViewById(R.id.docsview_pagenum).getVisibility());
		assertEquals(" 1 / 3 ", label(view));
	}

	@Test
	public void cancelStopsLoadingAndBackThenLeavesWithAHint() throws Exception {
		ActDocsView view = openLoading();
		// Cancel asks before it stops loading, and confirming hides the bottom bar.
		view.findViewById(R.id.dvb_btCancel).performClick();
		TestSupport.click(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, view.findViewById(R.id.docsview_bottom).getVisibility());
		// With loading stopped, Back acts as in a fully loaded viewer: a hint toast first, and
		// finishing on the second press.
		TestSupport.back(view);
		assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());
		TestSupport.back(view);
		assertTrue(view.isFinishing());
	}

	private static float[] values(ImageView page) {
		// The nine values are indexed by the Matrix constants, such as MSCALE_X and MTRANS_X.
		float[] values = new float[9];
		page.getImageMatrix().getValues(values);
		return values;
	}

	private static void fling(ActDocsView view, float fromX, float toX) {
		// Down, a midway move and up, 10 ms apart along y = 200, go to the activity's own
		// onTouchEvent rather than through the view tree.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private static void doubleTap(ActDocsView view, float x, float y) {
		// Two taps of 50 ms each, 150 ms apart, dispatched through the view tree so that the
		// views' own gesture handling sees them.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void drag(View page, float fromX, float fromY, float toX, float toY) {
		// Down, one move and up within 40 ms, dispatched to the page view itself.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Two fingers at x - from and x + from move apart to x - to and x + to. */
	private static void pinch(View page, float x, float y, float from, float to) {
		// The first finger goes down at x - from and the second joins as pointer 1; four moves
		// spread them in equal steps, so for 40 to 160 the half-gap goes 70, 100, 130, 160; then
		// pointer 1 lifts, and finally the first finger at x - to.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - from, y, 0));
		// Shifting the pointer index into the action marks pointer 1 as the one going down.
		page.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
		for (int step = 1; step <= 4; step++) {
			page.dispatchTouchEvent(two(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 4));
		}
		page.dispatchTouchEvent(two(t, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, x - to, y, 0));
	}

	/**
	 * Builds a two-finger event with pointers 0 and 1 at x - half and x + half on the same y, each
	 * with full properties and coordinates, as this obtain overload requires.
	 */
	private static MotionEvent two(long down, long time, int action, float x, float y, float half) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (i == 0) ? x - half : x + half;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The trailing arguments are no meta or button state, a precision of 1, and zero device,
		// edge flags, source and flags.
		return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
