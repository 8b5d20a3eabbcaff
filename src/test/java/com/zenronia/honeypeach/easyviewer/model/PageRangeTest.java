package com.zenronia.honeypeach.easyviewer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.zenronia.honeypeach.easyviewer.TestSupport;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.DocsService;
import stub.Renderer;

/** The page-count probe and bisection, and DocHost's range and creation flow. */
@RunWith(RobolectricTestRunner.class)
public class PageRangeTest {
	private DocsService service;
	private DocsService.Account account;
	private DocsClient client;
	private String folder;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		account = TestSupport.signedIn(service);
		client = new GDocsProxy(RuntimeEnvironment.getApplication()).getDocsClientInstance();
		folder = FileHelper.createDir(GlobalDefine.APP_DIRECTRY.replace(GlobalDefine.APP_DIRECTRYNAME + "/", ""));
	}

	private static String pages(int count) {
		StringBuilder text = new StringBuilder("1");
		for (int page = 2; page <= count; page++) {
			text.append('\f').append(page);
		}
		return text.toString();
	}

	private String stored(int count) throws Exception {
		return account.add("pdf", count + " pages", System.currentTimeMillis(), null, false, "application/pdf",
				Renderer.textPdf(pages(count)));
	}

	@Test
	public void storedDocumentRangeIsProbedThenBisected() throws Exception {
		for (int count : new int[] { 1, 65 }) {
			FetchGTargetSheetRange range = new FetchGTargetSheetRange(client, false);
			assertEquals(15, range.fetchDocsNumbers(new GDocsSheetRangeParam(stored(count), 300, 0, folder)));
			assertEquals(300, BitmapFactory.decodeFile(range.getPreCreateSheetHost().get(0).getSavePath()).getWidth());
			assertTrue(range.hasContinueFetch());
			assertEquals(count, range.continuefetchDocsNumbers());
		}
		FetchGTargetSheetRange single = new FetchGTargetSheetRange(client, true);
		assertEquals(1, single.fetchDocsNumbers(new GDocsSheetRangeParam(stored(2), 300, 0, folder)));
		assertFalse(single.hasContinueFetch());
		assertEquals(FetchSheetRange.Err_Other,
				new FetchGTargetSheetRange(client).fetchDocsNumbers(new GDocsSheetRangeParam("pdf:gone0000000", 300, 0, folder)));
	}

	@Test
	public void documentAtAUrlIsProbedThroughThePublicViewer() throws Exception {
		FetchGradualSheetRange range = new FetchGradualSheetRange();
		String url = service.publish("sixty-one.pdf", Renderer.textPdf(pages(61)));
		assertEquals(15, range.fetchDocsNumbers(new GradualSheetRangeParam(url, 200, 0, folder)));
		assertEquals(200, BitmapFactory.decodeFile(range.getPreCreateSheetHost().get(0).getSavePath()).getWidth());
		assertEquals(61, range.continuefetchDocsNumbers());
		assertEquals(FetchSheetRange.Err_Other, new FetchGradualSheetRange().fetchDocsNumbers(
				new GradualSheetRangeParam("http://localhost/samples/none.pdf", 200, 0, folder)));
	}

	@Test
	public void stopDuringTheSearchGivesTheStopCodeNotAPageCount() throws Exception {
		String url = service.publish("sixty-five.pdf", Renderer.textPdf(pages(65)));
		GradualSheetRangeParam param = new GradualSheetRangeParam(url, 200, 0, folder);
		FetchGradualSheetRange gradual = new FetchGradualSheetRange();
		gradual.fetchDocsNumbers(param);
		FetchNormalSheetRange normal = new FetchNormalSheetRange();
		FetchGTargetSheetRange gtarget = new FetchGTargetSheetRange(client, false);
		gtarget.fetchDocsNumbers(new GDocsSheetRangeParam(stored(65), 300, 0, folder));
		for (FetchSheetRange range : new FetchSheetRange[] { gradual, normal, gtarget }) {
			// The bisection has narrowed to pages 65 and 67 when the user stops while page 66 is
			// asked for and the viewer is busy.
			service.busyPage = page -> {
				if (page == 66) {
					range.stopFetchRange();
				}
				return page == 66;
			};
			assertEquals(FetchSheetRange.Err_Stoped,
					range == normal ? normal.fetchDocsNumbers(param) : range.continuefetchDocsNumbers());
		}
	}

	/** Records DocHost's callbacks, which come on its own thread. */
	private static class Recorder implements IDocFetchSheetRangeListener, IDocCreateListener {
		volatile int range = -1;
		volatile boolean haveMore;
		volatile int finalRange = -1;
		volatile boolean finished;
		volatile int finishedCount;

		public void onDocFetchRangeBegin() {
		}

		public void onDocFetchRangeFinished(int totalSheets, SheetMeasure measure, boolean hasContinue) {
			haveMore = hasContinue;
			range = totalSheets;
		}

		public void onDocFetchRangeError(int errorType) {
			range = errorType;
		}

		public void onDocCreateBegin() {
		}

		public void onDocCreateFinished() {
			finished = true;
		}

		public void onDocCreateError(int errorType, int fromSheet, int currentSheets, int totalSheets) {
		}

		public void onFetchSheetRangeCompleteFinished(int totalSheets) {
			finalRange = totalSheets;
		}

		public void onDocCreateSheetFinished(int sheetID, int finishedSheets, int totalSheets) {
			finishedCount = finishedSheets;
		}
	}

	/** Runs a DocHost over a stored document as ActExternal does and returns it when done. */
	private DocHost create(int count, Recorder recorder, int toPage) throws Exception {
		GDocsFetchTarget target = new GDocsFetchTarget(stored(count), client);
		target.outSheetWidth = 100;
		DocHost host = new DocHost(RuntimeEnvironment.getApplication(), folder, target, new DocCreateOption());
		host.attachDocFetchSheetRangeListener(recorder);
		host.attachDocCreateListener(recorder);
		host.start();
		TestSupport.waitUntil("the host thread", () -> {
			try {
				host.requestDocSheetRange();
				return true;
			} catch (NullPointerException notYet) {
				return false;
			}
		});
		TestSupport.waitUntil("the first range", () -> recorder.range != -1);
		assertEquals(15, recorder.range);
		assertTrue(recorder.haveMore);
		host.startCreateDoc(0, toPage);
		TestSupport.waitUntil("all pages", () -> recorder.finished);
		host.quit();
		return host;
	}

	@Test
	public void rangeThatGrowsAddsSheetsAndCreatesThemAll() throws Exception {
		Recorder recorder = new Recorder();
		DocHost host = create(20, recorder, 14);
		assertEquals(20, recorder.finalRange);
		assertEquals(20, host.getSheetHostList().size());
		for (SheetHost sheet : host.getSheetHostList()) {
			assertEquals(SheetHost.SheetCreateState.SCS_CreateFinished, sheet.getCreateState());
		}
		assertEquals(DocHost.DocCreateState.DCS_CreateFinished, host.getRenderStatus());
	}

	@Test
	public void rangeThatShrinksFinishesOverTheRealPages() throws Exception {
		Recorder recorder = new Recorder();
		DocHost host = create(3, recorder, 14);
		assertEquals(3, recorder.finalRange);
		for (int i = 0; i < 3; i++) {
			assertEquals(SheetHost.SheetCreateState.SCS_CreateFinished, host.getSheetHost(i).getCreateState());
		}
		assertNull(host.getSheetHost(15));
	}

	@Test
	public void partOfTheDocumentIsCreatedAndCountedOnce() throws Exception {
		Recorder recorder = new Recorder();
		DocHost host = create(10, recorder, 4);
		assertEquals(10, recorder.finalRange);
		assertEquals(5, host.getSheetHostList().size());
		assertEquals(5, recorder.finishedCount);
	}
}
