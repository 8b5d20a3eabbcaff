/*
 * Helpers shared by the Robolectric tests. setUp installs a ProxySelector that can refuse requests
 * made on the main thread, points external storage at a fresh directory under target, and starts
 * the stub DocsService. Sign-in and EULA state are produced by writing account-manager entries and
 * shared preferences directly rather than by driving the app's screens. Tests wait only through
 * waitUntil, which idles the main looper in a loop bounded to 20 seconds. waitForStarted,
 * nextStarted and the dialog helpers read Robolectric's records of what activities started or
 * showed.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenronia.honeypeach.easyviewer.model.GlobalDefine;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.DocsService;

/**
 * What the tests share: the document service replacement, the device's account and storage, and
 * bounded waits for background work.
 */
public final class TestSupport {
	/**
	 * The account name and the two tokens are given both to the device account and to the stub
	 * service, so the two sides match.
	 */
	public static final String ACCOUNT = "reader@example.com";
	public static final String WRITELY = "writely-token-1";
	public static final String WISE = "wise-token-1";

	private TestSupport() {
	}

	/**
	 * Read by MainThreadGuard on whatever thread makes a request, hence volatile; setUp clears it
	 * so a refusal never carries into the next test.
	 */
	private static volatile boolean mainThreadRefused;

	/** A running service with no accounts, and an empty external storage. */
	public static DocsService setUp() throws Exception {
		mainThreadRefused = false;
		// Replaces the process-wide default selector, and each setUp installs a new guard.
		ProxySelector.setDefault(new MainThreadGuard());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
		// Empties the storage root before recreating it, so files from an earlier test never show
		// up.
		deleteTree(storageRoot());
		storageRoot().mkdirs();
		DocsService service = DocsService.start();
		service.reset();
		return service;
	}

	/** Stops the pages of a viewer the test opened. */
	public static void stopViewer() {
		// Stops page creation, quits the host and clears it from GlobalSingleton so later checks
		// never see this test's host; does nothing if no viewer was opened.
		if (GlobalSingleton.instance().getDocsHost() != null) {
			GlobalSingleton.instance().getDocsHost().stopCreate();
			GlobalSingleton.instance().getDocsHost().quit();
			GlobalSingleton.instance().setDocsHost(null);
		}
	}

	/** The storage root the app resolved when it started. */
	public static File storageRoot() {
		return new File(GlobalDefine.APP_DIRECTRY).getParentFile();
	}

	/** Puts a Google account with its two tokens on the device, as sign-in would leave it. */
	public static DocsService.Account addDeviceAccount(DocsService service, String name, String writely, String wise) {
		Context context = RuntimeEnvironment.getApplication();
		AccountManager manager = AccountManager.get(context);
		// The account is registered together with an authenticator for its type, and its tokens
		// are stored under the types writely and wise.
		Account account = new Account(name, "com.google");
		shadowOf(manager).addAccount(account);
		shadowOf(manager).addAuthenticator("com.google");
		manager.setAuthToken(account, "writely", writely);
		manager.setAuthToken(account, "wise", wise);
		// The stub service gets the same name and tokens as the device account.
		return service.addAccount(name, writely, wise);
	}

	/** The preferences GoogleAccountActivity leaves once an account is chosen. */
	public static void chooseAccount(String name, String writely, String wise) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the choice is stored by the time this returns.
		context.getSharedPreferences("DocsSample", 0).edit().putString("accountName", name)
				.putString("authToken", writely).putString("authTokenSP", wise).commit();
	}

	/**
	 * Both halves of sign-in: the account on the device and the stored choice of it.
	 */
	public static DocsService.Account signedIn(DocsService service) {
		DocsService.Account account = addDeviceAccount(service, ACCOUNT, WRITELY, WISE);
		chooseAccount(ACCOUNT, WRITELY, WISE);
		return account;
	}

	public static void acceptEula() {
		// Written with commit, so the answer is stored before the next activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("EULA", 0).edit()
				.putInt("EULAStatus", 1).commit();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The bound is wall-clock time, because background threads move on real time rather than
		// on the looper's clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round idles the main looper first, so work posted from background threads runs
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// A short sleep gives background threads time to progress between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is turned into a test failure.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until activity starts another one of that class and returns its intent. */
	public static Intent waitForStarted(Activity activity, Class<? extends Activity> started) {
		Intent[] intent = new Intent[1];
		// nextStarted removes the intent it returns, so the first non-null one is kept here; if
		// another activity was started first, it is the one taken and the class assert fails.
		waitUntil(started.getSimpleName(), () -> (intent[0] = nextStarted(activity)) != null);
		assertEquals(started.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** The next activity that activity started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Back as a key down, which the activity's onKeyDown handles. */
	public static void back(Activity activity) {
		// Calls onKeyDown directly, with no key up, so only the activity's own Back handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Clicks a button of an alert dialog and runs what the click posted. */
	public static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// Idles the main looper so that whatever the click posted has run before the test checks
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Every text shown in the view tree, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden and gone views are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass, such as a button, counts, but empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** From now on in this test, a request sent from the main thread throws, as on a device. */
	public static void refuseNetworkOnMainThread() {
		mainThreadRefused = true;
	}

	/** HttpURLConnection asks this before each request. */
	private static final class MainThreadGuard extends ProxySelector {
		@Override
		public List<Proxy> select(URI uri) {
			// Throws only when the flag is set and the caller is the main looper's thread; every
			// other request goes direct, with no proxy.
			if (mainThreadRefused && Thread.currentThread() == Looper.getMainLooper().getThread()) {
				throw new NetworkOnMainThreadException();
			}
			return List.of(Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}

	public static void deleteTree(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// children are removed first so each directory is empty when it is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
