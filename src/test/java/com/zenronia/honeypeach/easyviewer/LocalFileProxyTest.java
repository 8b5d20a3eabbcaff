/*
 * Drives LocalFileProxyActivity with view and send intents against the stub DocsService, and
 * checks what it starts and what it leaves on the account. setUp writes a rendered PDF into the
 * storage root that TestSupport empties, so every test starts from the same file. Each test stores
 * sign-in and EULA state, opens the proxy, and waits on the intents it starts, since the upload
 * finishes only after the main looper has been idled. Results come back through
 * shadowOf(proxy).receiveResult, which plays the part of the viewer or picker returning.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stub.DocsService;
import stub.Renderer;

/** A file opened from another app is uploaded, viewed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileProxyTest {
	/**
	 * The stub service from TestSupport.setUp; its accounts hold the documents the proxy uploads,
	 * looked up by the RESID extra the viewer receives.
	 */
	private DocsService service;
	private byte[] pdf;
	private File file;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
		pdf = Renderer.textPdf("shared");
		// The file lives under the storage root rather than the app's data directory; the last
		// test shows that a PDF in the data directory is refused.
		file = new File(TestSupport.storageRoot(), "shared.pdf");
		Files.write(file.toPath(), pdf);
	}

	/**
	 * setup() runs create, start and resume, so whatever the proxy does or queues in those
	 * callbacks has happened when this returns.
	 */
	private static LocalFileProxyActivity open(Intent intent) {
		return Robolectric.buildActivity(LocalFileProxyActivity.class, intent).setup().get();
	}

	@Test
	public void viewedFileIsUploadedShownAndDeleted() {
		DocsService.Account account = TestSupport.signedIn(service);
		TestSupport.acceptEula();
		LocalFileProxyActivity proxy = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		// waitForStarted idles the main looper until the viewer is started, and fails after 20
		// seconds.
		Intent viewer = TestSupport.waitForStarted(proxy, ActExternal.class);
		assertEquals(1, viewer.getIntExtra("EntryType", 0));
		String copy = viewer.getStringExtra("RESID");
		// The uploaded copy carries the file name with a dev_temp_ prefix, and the RESID the
		// viewer gets must name it on this account.
		assertEquals("dev_temp_shared.pdf", account.docs.get(copy).title);
		// From here a request made on the main thread throws, so the delete that follows the
		// viewer's result passes only if it runs off the main thread.
		TestSupport.refuseNetworkOnMainThread();
		// The viewer returning is what makes the proxy delete the copy and then finish.
		shadowOf(proxy).receiveResult(viewer, Activity.RESULT_OK, null);
		TestSupport.waitUntil("the copy deleted", () -> account.docs.get(copy) == null);
		TestSupport.waitUntil("the proxy to finish", proxy::isFinishing);
	}

	@Test
	public void sharedStreamIsUploaded() {
		DocsService.Account account = TestSupport.signedIn(service);
		TestSupport.acceptEula();
		Uri uri = Uri.parse("content://media/shared/1");
		// The content resolver serves the same PDF bytes for this URI, so there is no file path
		// and the proxy has to read the stream.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf));
		LocalFileProxyActivity proxy = open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
		DocsService.Doc copy = account.docs.get(TestSupport.waitForStarted(proxy, ActExternal.class).getStringExtra("RESID"));
		assertTrue(copy.title.startsWith("dev_temp_"));
		// The upload must carry the stream byte for byte.
		assertArrayEquals(pdf, copy.content);
	}

	@Test
	public void eulaAndThenAnAccountComeFirst() {
		// Only the device account exists: no account is chosen and no EULA answer is stored, so
		// the proxy has to ask for both.
		TestSupport.addDeviceAccount(service, TestSupport.ACCOUNT, TestSupport.WRITELY, TestSupport.WISE);
		// Shared as another app does: the package manager picks the activity for a SEND of a PDF.
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(send, PackageManager.MATCH_DEFAULT_ONLY);
		// Fails if the manifest stops routing a PDF SEND to this activity.
		assertEquals(LocalFileProxyActivity.class.getName(), target.activityInfo.name);
		LocalFileProxyActivity proxy = open(send);
		// The EULA is the first thing started, before any account picker.
		Intent eula = TestSupport.nextStarted(proxy);
		assertEquals(ActEula.class.getName(), eula.getComponent().getClassName());
		shadowOf(proxy).receiveResult(eula, ActEula.EULA_ACCEPT, null);
		Intent pick = TestSupport.nextStarted(proxy);
		assertEquals(GoogleAccountActivity.class.getName(), pick.getComponent().getClassName());
		// Writes the preferences the picker would leave, so they are in place when its result
		// arrives.
		TestSupport.chooseAccount(TestSupport.ACCOUNT, TestSupport.WRITELY, TestSupport.WISE);
		shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("AStatus", 1).putExtra("newAName", TestSupport.ACCOUNT));
		// Only after both steps does the upload go ahead and the viewer start.
		TestSupport.waitForStarted(proxy, ActExternal.class);
	}

	@Test
	public void unsupportedAndPrivateFilesAreRefused() throws Exception {
		TestSupport.signedIn(service);
		TestSupport.acceptEula();
		File text = new File(TestSupport.storageRoot(), "notes.txt");
		Files.write(text.toPath(), new byte[] { 1 });
		LocalFileProxyActivity proxy = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(text)));
		// The text file is rejected within setup: the proxy is already finishing and a toast gives
		// the reason.
		assertTrue(proxy.isFinishing());
		assertEquals("This file type is not supported.", ShadowToast.getTextOfLatestToast());

		// A PDF in the app's own data directory is refused even though its type is supported, and
		// nothing is started.
		File privateFile = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "secret.pdf");
		privateFile.getParentFile().mkdirs();
		Files.write(privateFile.toPath(), pdf);
		LocalFileProxyActivity refused = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(privateFile)));
		assertTrue(refused.isFinishing());
		assertNull(TestSupport.nextStarted(refused));
	}
}
