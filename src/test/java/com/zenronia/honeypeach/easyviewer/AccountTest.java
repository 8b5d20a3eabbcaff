/*
 * Robolectric tests of GoogleAccountActivity and of token renewal in GDocsProxy, run against a
 * fresh DocsService stub from TestSupport.setUp. Most tests build the account screen and tap a
 * row, then wait with TestSupport.waitUntil for work done off the main thread. They then check the
 * result intent and the tokens saved in the DocsSample preferences. AStatus is 1 for a new choice
 * and 0 when nothing changed, and newAName carries the account picked.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.google.api.client.http.HttpResponseException;
import com.zenronia.honeypeach.gdocsaccess.GDocsProxy;
import com.zenronia.honeypeach.gdocsaccess.GoogleAccountActivity;
import com.zenronia.honeypeach.gdocsaccess.docsmodel.DocsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.DocsService;

/** Choosing an account, and the token renewal the service calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private DocsService service;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.setUp();
	}

	/**
	 * The preference file the app reads and writes; mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DocsSample", 0);
	}

	/**
	 * Builds the screen through setup so that its list exists, then taps the row at position,
	 * using the position as the row id too.
	 */
	private static GoogleAccountActivity pick(int position) {
		GoogleAccountActivity activity = Robolectric.buildActivity(GoogleAccountActivity.class).setup().get();
		activity.getListView().performItemClick(null, position, position);
		return activity;
	}

	@Test
	public void pickingAnAccountFetchesBothTokens() {
		// Adds an account of another type, so the count of 1 below shows that only one of the two
		// device accounts is listed.
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
				new Account("other@example.com", "com.example"), null, null);
		TestSupport.addDeviceAccount(service, TestSupport.ACCOUNT, TestSupport.WRITELY, TestSupport.WISE);
		GoogleAccountActivity activity = Robolectric.buildActivity(GoogleAccountActivity.class).setup().get();
		assertEquals(1, activity.getListAdapter().getCount());
		activity.getListView().performItemClick(null, 0, 0);
		// The tokens are fetched off the main thread, so the test polls until the activity
		// finishes.
		TestSupport.waitUntil("both tokens", activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("AStatus", -1));
		assertEquals(TestSupport.ACCOUNT, shadowOf(activity).getResultIntent().getStringExtra("newAName"));
		assertEquals(TestSupport.WRITELY, prefs().getString("authToken", null));
		assertEquals(TestSupport.WISE, prefs().getString("authTokenSP", null));
	}

	@Test
	public void pickingTheSameAccountChangesNothing() {
		TestSupport.signedIn(service);
		// Choosing the account that is already signed in finishes at once, with no wait, and
		// reports AStatus 0.
		GoogleAccountActivity activity = pick(0);
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("AStatus", -1));
	}

	@Test
	public void backRestoresTheSavedAccount() {
		TestSupport.signedIn(service);
		// An account whose tokens wait for the user's consent.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("new@example.com", "com.google"));
		// Row 1 is the new account; its name is saved even while consent is pending, as the next
		// check shows.
		GoogleAccountActivity activity = pick(1);
		TestSupport.waitUntil("the consent screen", () -> TestSupport.nextStarted(activity) != null);
		assertEquals("new@example.com", prefs().getString("accountName", null));
		// Back while consent is pending must cancel and put the earlier account back in the
		// preferences.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(TestSupport.ACCOUNT, prefs().getString("accountName", null));
	}

	@Test
	public void consentGivenAfterTheScreenWasRecreatedEndsTheChoice() {
		TestSupport.signedIn(service);
		Account fresh = new Account("new@example.com", "com.google");
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(manager).addAccount(fresh);
		ActivityController<GoogleAccountActivity> controller = Robolectric.buildActivity(GoogleAccountActivity.class).setup();
		controller.get().getListView().performItemClick(null, 1, 1);
		TestSupport.waitUntil("the consent screen", () -> TestSupport.nextStarted(controller.get()) != null);
		// recreate replaces the activity, so the result below reaches a new instance, and the
		// pending choice has to outlive the old one.
		controller.recreate();
		// Tokens set on the manager here stand for the consent the user gave on the other screen.
		manager.setAuthToken(fresh, "writely", "writely-new");
		manager.setAuthToken(fresh, "wise", "wise-new");
		// Delivers the consent screen's OK straight to the recreated activity, with request code
		// 0.
		shadowOf(controller.get()).callOnActivityResult(0, Activity.RESULT_OK, null);
		TestSupport.waitUntil("both tokens", controller.get()::isFinishing);
		assertEquals("new@example.com", shadowOf(controller.get()).getResultIntent().getStringExtra("newAName"));
		assertEquals("wise-new", prefs().getString("authTokenSP", null));
	}

	@Test
	public void noAccountGivesAnEmptyListAndAHint() {
		// With no device account the list gets no adapter at all, and a toast gives the hint.
		GoogleAccountActivity activity = Robolectric.buildActivity(GoogleAccountActivity.class).setup().get();
		assertNull(activity.getListAdapter());
		assertEquals("No account", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unauthorizedRequestRenewsTheToken() throws Exception {
		TestSupport.addDeviceAccount(service, TestSupport.ACCOUNT, TestSupport.WRITELY, TestSupport.WISE);
		// Saves an expired writely token next to a valid wise one, so the first request is
		// refused.
		TestSupport.chooseAccount(TestSupport.ACCOUNT, "expired-token", TestSupport.WISE);
		DocsClient client = new GDocsProxy(RuntimeEnvironment.getApplication()).getDocsClientInstance();
		try {
			client.executeSearchAppWorkFolder();
			fail("an expired token is refused");
		} catch (HttpResponseException e) {
			// The 401 reaches the caller, and the token is renewed afterwards off the main thread,
			// so the test waits for the saved token to change.
			assertEquals(401, e.response.statusCode);
		}
		TestSupport.waitUntil("the renewed token", () -> TestSupport.WRITELY.equals(prefs().getString("authToken", null)));
		// The same client then succeeds, so it reads the renewed token; the account has no
		// documents, hence zero entries.
		assertEquals(0, client.executeSearchAppWorkFolder().docs.size());
	}
}
