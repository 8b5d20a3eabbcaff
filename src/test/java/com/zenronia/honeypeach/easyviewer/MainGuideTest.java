/*
 * Exercises ActMainGuide. Its three panels each start a screen, its first menu item opens an About
 * dialog, and whether it starts ActEula on create depends on the stored EULA answer. The EULA flow
 * is tested in two halves: ActEula is built from the intent the main screen started, to check the
 * result code it sets. That code is then handed back to the main screen with receiveResult.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen, its About box, and the EULA shown over it. */
@RunWith(RobolectricTestRunner.class)
public class MainGuideTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Clicks a panel and returns the class of the activity it started; throws a
	 * NullPointerException if the click started nothing.
	 */
	private static String started(ActMainGuide main, int panel) {
		main.findViewById(panel).performClick();
		return TestSupport.nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void panelsOpenTheirScreensAndAboutShowsVersionAndMail() {
		TestSupport.acceptEula();
		ActMainGuide main = Robolectric.buildActivity(ActMainGuide.class).setup().get();
		// With the EULA answer already stored, creating the screen starts nothing.
		assertNull(TestSupport.nextStarted(main));
		assertEquals(ActRemoteURL.class.getName(), started(main, R.id.dashboard_moveto_remote));
		assertEquals(ActGDocsList.class.getName(), started(main, R.id.dashboard_moveto_gdocs));
		assertEquals(FileExploreActivity.class.getName(), started(main, R.id.dashboard_moveto_localfile));

		// Menu item 0 is the About entry, and the assert requires the activity to report the item
		// as handled.
		assertTrue(shadowOf(main).clickMenuItem(0));
		Dialog about = TestSupport.latestDialog();
		assertEquals("Version 1.2.0", ((TextView) about.findViewById(R.id.aboutbox_version)).getText().toString());
		// The support-mail link starts a mailto SENDTO and closes the About box.
		about.findViewById(R.id.aboutbox_supportmail).performClick();
		Intent mail = TestSupport.nextStarted(main);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertFalse(about.isShowing());
	}

	@Test
	public void acceptedEulaIsRemembered() {
		ActMainGuide main = Robolectric.buildActivity(ActMainGuide.class).setup().get();
		Intent eulaIntent = TestSupport.nextStarted(main);
		assertEquals(ActEula.class.getName(), eulaIntent.getComponent().getClassName());
		ActEula eula = Robolectric.buildActivity(ActEula.class, eulaIntent).setup().get();
		eula.findViewById(R.id.eula_accept).performClick();
		// Accepting sets EULA_ACCEPT as the result, which the main screen is then given.
		assertEquals(ActEula.EULA_ACCEPT, shadowOf(eula).getResultCode());
		shadowOf(main).receiveResult(eulaIntent, ActEula.EULA_ACCEPT, null);
		// After an accept the main screen stays open.
		assertFalse(main.isFinishing());
		// A fresh main screen starts nothing, so the accept must have been stored, not only held
		// by the first instance.
		ActMainGuide again = Robolectric.buildActivity(ActMainGuide.class).setup().get();
		assertNull(TestSupport.nextStarted(again));
	}

	@Test
	public void declineOrBackOnTheEulaClosesTheMainScreen() {
		ActMainGuide main = Robolectric.buildActivity(ActMainGuide.class).setup().get();
		Intent eulaIntent = TestSupport.nextStarted(main);
		ActEula eula = Robolectric.buildActivity(ActEula.class, eulaIntent).setup().get();
		eula.findViewById(R.id.eula_decline).performClick();
		assertEquals(ActEula.EULA_DECLINE, shadowOf(eula).getResultCode());
		// A second ActEula built from the same intent checks that Back declines just as the button
		// does, and finishes the screen.
		ActEula backed = Robolectric.buildActivity(ActEula.class, eulaIntent).setup().get();
		backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActEula.EULA_DECLINE, shadowOf(backed).getResultCode());
		assertTrue(backed.isFinishing());
		shadowOf(main).receiveResult(eulaIntent, ActEula.EULA_DECLINE, null);
		// A decline, from either path, makes the main screen finish.
		assertTrue(main.isFinishing());
	}
}
