/*
 * Drives ExampleActivity under Robolectric against a local AdServer and prints what the ad view
 * and its status line end up showing. The test starts the server and points all four UrlConfig
 * hosts at it. It then grants the permissions that DeviceInfo and the network code query, and
 * creates DownloadService and the activity. Next it pumps started service intents and the main
 * looper until the ad page, the stat query and a launch report have all arrived, or until the
 * status shows a failure. Finally it fires the page-finished callback by hand and walks the
 * activity through pause, resume and destroy.
 */
package com.belrerel.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belrerel.ad.UrlConfig;
import com.belrerel.ad.net.DownloadService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stub.AdServer;

/**
 * Runs ExampleActivity under Robolectric against the ad server stand-in and prints what it shows:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric plays the device's part: it runs the DownloadService intents the SDK starts, and
 * finishes the page load (its WebView runs no page).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(0);
		server.start();
		// All four hosts must be set before the activity is built, because onCreate already calls
		// requestAd, which reads the framework and stat URLs.
		UrlConfig.fwHost = UrlConfig.apiHost = UrlConfig.adServingHost = UrlConfig.callbackHost = server.getUrl();
		System.out.println("ad server stand-in: " + server.getUrl());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		// The service is created once and reused, and each intent the app started is fed to it
		// through startCommand, since Robolectric only records started services and does not run
		// them.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();

		// At most 400 rounds of half a second of looper time each. The loop ends early once the ad
		// view has a child, /querystat was hit and a report arrived, or as soon as the status
		// starts with "no ad".
		for (int i = 0; i < 400 && (activity.adView.getChildCount() == 0 || server.getHits("/querystat") == 0
				|| server.getReports().isEmpty()) && !activity.status.getText().toString().startsWith("no ad"); i++) {
			Intent intent;
			// Drains every intent started since the last round, including ones started while
			// earlier commands were handled; i doubles as the start id.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				service.withIntent(intent).startCommand(0, i);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Idling moves only Robolectric's clock; the short real sleep lets the request threads
			// and the server make progress.
			Thread.sleep(20);
		}
		if (activity.adView.getChildCount() > 0) {
			WebView page = (WebView) activity.adView.getChildAt(0);
			System.out.println("ad page: " + shadowOf(page).getLastLoadedUrl());
			// The shadow WebView loads no page, so onPageFinished is called by hand; after idling,
			// the URL loaded last is printed as the page script.
			shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
			shadowOf(Looper.getMainLooper()).idle();
			String init = shadowOf(page).getLastLoadedUrl();
			System.out.println("page script: " + init.substring(0, Math.min(160, init.length())) + "...");
		}
		System.out.println("screen says: " + activity.status.getText());
		System.out.println("launch reports at the stand-in: " + server.getReports().size());

		// Pausing and resuming the activity drives ImmobAnalytics.onPause and onResume.
		controller.pause().resume();
		System.out.println("paused and resumed; screen says: " + activity.status.getText());
		controller.pause().stop().destroy();
		server.stop();
	}
}
