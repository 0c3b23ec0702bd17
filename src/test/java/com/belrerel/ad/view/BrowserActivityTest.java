/*
 * Tests BrowserActivity started with a URL in its "url" extra. The test finds its views by fixed
 * ids: 101 is the web view, 100 the toolbar, 103 back, 102 forward and 106 reload, while toolbar
 * children 3 and 4 open the page outside and close the browser. It also calls the activity's
 * WebViewClient directly to check how mailto:, tel: and plain http links are handled.
 */
package com.belrerel.ad.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrerel.ad.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-app browser: the URL, its toolbar (back, forward, reload, open outside, close) and mailto:/tel: links. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private static final String URL = "http://127.0.0.1/landing";
	private Application app;
	private BrowserActivity activity;
	private WebView webView;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(app, BrowserActivity.class).putExtra("url", URL)).setup().get();
		webView = activity.findViewById(101);
	}

	@Test
	public void opensTheUrlAndItsButtonsWork() {
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
		ViewGroup toolbar = activity.findViewById(100);

		// Two history entries, with the current one at "next", give back a page to return to and
		// then forward a page to return to.
		shadowOf(webView).pushEntryToHistory(URL);
		shadowOf(webView).pushEntryToHistory("http://127.0.0.1/next");
		activity.findViewById(103).performClick();
		assertEquals(URL, webView.getOriginalUrl());
		activity.findViewById(102).performClick();
		assertEquals("http://127.0.0.1/next", webView.getOriginalUrl());
		activity.findViewById(106).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// Opening outside first asks through an AlertDialog, and its negative button is the one
		// that starts the external ACTION_VIEW; idle runs the posted click work.
		toolbar.getChildAt(3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(URL, outside.getDataString());

		toolbar.getChildAt(4).performClick();
		// The close button finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mailAndTelLinksGoToTheirApps() {
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// The address goes into EXTRA_EMAIL as an array, the subject is percent-decoded
		// ("Hi%20there" becomes "Hi there"), and the body goes into EXTRA_TEXT.
		client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com?subject=Hi%20there&body=Text");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "someone@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

		client.shouldOverrideUrlLoading(webView, "tel:10086");
		// Without CALL_PHONE, a tel: link starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		client.shouldOverrideUrlLoading(webView, "tel:10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		// A plain http link loads in the same web view and does not start an activity.
		client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next");
		assertEquals("http://127.0.0.1/next", shadowOf(webView).getLastLoadedUrl());
	}
}
