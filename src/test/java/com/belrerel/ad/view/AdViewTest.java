/*
 * Tests ImmobView.requestAd against a local AdServer that serves all four UrlConfig hosts, inside
 * a real Activity built by Robolectric. Robolectric only records startService intents, so pump
 * feeds each queued intent to a created DownloadService and advances the main looper clock until a
 * condition holds. The tests check the outcome through the listener events recorded by AdViews,
 * through the view's children and the web view's loaded URLs, and through the server's hit counts.
 */
package com.belrerel.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belrerel.ad.AdFileUtil;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.UrlConfig;
import com.belrerel.ad.net.DownloadService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.AdServer;

/** Ad display: requestAd fetches the framework from the ad server stand-in and shows its page. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private AdServer server;
	private Application app;
	private ServiceController<DownloadService> service;
	private ImmobView adView;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new AdServer(0);
		server.start();
		// All hosts already point at the server, so no getsl answer is needed to redirect them.
		UrlConfig.fwHost = UrlConfig.apiHost = UrlConfig.adServingHost = UrlConfig.callbackHost = server.getUrl();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = AdViews.place(activity, "unit1", events);
		// This controller receives the intents that pump takes from the application's
		// started-service queue.
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the started DownloadService intents, the downloads and the main looper (its clock too) until done. */
	private void pump(int max, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			Intent intent;
			// Each round drains every queued intent, and the round index serves as the start id.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				service.withIntent(intent).startCommand(0, i);
			}
			// One second of looper clock lets posted and delayed UI work run; the sleep gives
			// download threads time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
	}

	@Test
	public void requestAdShowsTheFrameworkPageAndInitsItsScript() throws Exception {
		adView.requestAd();
		// Up to 400 rounds, until the web view is attached and querystat has been hit.
		pump(400, () -> adView.getChildCount() > 0 && server.getHits("/querystat") > 0);
		// A fixed 25 more rounds let trailing work such as writing conf.data finish before the
		// asserts.
		pump(25, () -> false);

		String dir = AdFileUtil.getImmobPath(app, "unit1");
		IMWebView webView = (IMWebView) adView.getChildAt(0);
		assertEquals("file://" + dir + "index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(new File(dir, "conf.data").isFile());

		// Robolectric's web view does not call onPageFinished itself, so the test calls it; the
		// SDK then loads a javascript: init call.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		String init = shadowOf(webView).getLastLoadedUrl();
		assertTrue(init, init.startsWith("javascript:window.immobview.fireChangeEvent({ state: 'default', network: '"));
		assertTrue(init, init.contains("screenSize: {width: ") && init.contains("supports: [ 'level-1'"));
		// The fw URL appears inside the init script with every '/' written as '\/'.
		assertTrue(init, init.contains("'fw':'" + server.getUrl().replace("/", "\\/") + "'"));
		assertEquals(List.of("present", "received"), events);
	}

	@Test
	public void aUnitSwitchedOffGivesFailureAndHidesTheView() throws Exception {
		// A switched-off unit should end in failure 100020 and a hidden view.
		server.setUnitOff("unit1", true);
		adView.requestAd();
		pump(400, () -> !events.isEmpty());

		assertEquals(List.of("failed 100020"), events);
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void aFailedFrameworkFetchGivesFailure() throws Exception {
		// This path is not served, so the framework fetch fails with 100019 and no web view is
		// added.
		UrlConfig.fwHost = server.getUrl() + "/missing";
		adView.requestAd();
		pump(400, () -> !events.isEmpty());

		assertEquals(List.of("failed 100019"), events);
		assertEquals(0, adView.getChildCount());
	}
}
