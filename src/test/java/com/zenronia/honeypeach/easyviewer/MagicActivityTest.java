/*
 * Checks that MagicActivity loads its URL extra into a WebView with zoom controls, and keeps one
 * loading dialog per page load in its loading field. The test calls the WebViewClient callbacks by
 * hand in the order a page load would produce them. It waits with waitUntil between steps so that
 * anything the activity posts to the main looper has run before the field is read.
 */
package com.zenronia.honeypeach.easyviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A web page in a zoomable WebView, with a loading dialog per page. */
@RunWith(RobolectricTestRunner.class)
public class MagicActivityTest {
	@Test
	public void loadsTheUrlWithALoadingDialogPerPage() {
		ActivityController<MagicActivity> controller = Robolectric.buildActivity(MagicActivity.class,
				new Intent().putExtra("URL", "http://localhost/page.html")).setup();
		MagicActivity magic = controller.get();
		WebView web = (WebView) magic.findViewById(R.id.prevdwebview);
		assertEquals("http://localhost/page.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getBuiltInZoomControls());
		WebViewClient client = shadowOf(web).getWebViewClient();

		client.onPageStarted(web, "http://localhost/page.html", null);
		// A started page sets loading to a showing dialog; a finish or an error clears the field
		// and dismisses that dialog.
		TestSupport.waitUntil("the loading dialog", () -> magic.loading != null);
		Dialog loading = magic.loading;
		assertTrue(loading.isShowing());
		client.onPageFinished(web, "http://localhost/page.html");
		TestSupport.waitUntil("the page", () -> magic.loading == null);
		assertFalse(loading.isShowing());

		client.onPageStarted(web, "http://localhost/next.html", null);
		TestSupport.waitUntil("the next loading dialog", () -> magic.loading != null);
		// An error ends the load as a finish does, so the field is cleared even when no
		// onPageFinished follows.
		client.onReceivedError(web, -2, "unreachable", "http://localhost/next.html");
		TestSupport.waitUntil("the failed page", () -> magic.loading == null);

		client.onPageStarted(web, "http://localhost/last.html", null);
		TestSupport.waitUntil("the last loading dialog", () -> magic.loading != null);
		// Kept for after destroy, when the field may already be cleared.
		Dialog last = magic.loading;
		// Destroying the activity while a page loads must dismiss the open dialog, or it would
		// outlive its activity.
		controller.destroy();
		assertFalse(last.isShowing());
	}
}
