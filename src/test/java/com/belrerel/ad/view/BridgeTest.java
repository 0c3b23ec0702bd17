/*
 * Tests the JavaScript bridge of a shown ad with no server involved. setUp requests an ad and
 * broadcasts the framework-success action for unit2, which makes the ImmobView attach its
 * IMWebView without a download. Each test then calls a bridge object (LMDisplayController,
 * LMCtrMgr, or the sensor and location controllers) straight from Java and idles the main looper
 * so posted UI work runs. It then checks the web view's state, layout and parent, and the last
 * javascript: URL it loaded, which carries the fireChangeEvent answer.
 */
package com.belrerel.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.ad.AdFileUtil;
import com.belrerel.ad.BrowserActivity;
import com.belrerel.ad.DeviceInfo;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.MessageHelper;
import com.belrerel.ad.ViewState;
import com.belrerel.ad.controller.LMCtrMgr;
import com.belrerel.ad.controller.LMDisplayController;
import com.belrerel.ad.controller.LMLocationController;
import com.belrerel.ad.controller.LMSensorController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The JavaScript bridge of a shown ad: each call changes the view and answers with its fireChangeEvent. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private Application app;
	private Activity activity;
	private ImmobView adView;
	private IMWebView webView;
	private LMDisplayController display;
	private LMCtrMgr mgr;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = AdViews.place(activity, "unit2", events);
		// the ad as shown once its framework has arrived
		adView.requestAd();
		// This success broadcast is what lets the view build its web view here without
		// DownloadService.
		app.sendBroadcast(new Intent(MessageHelper.getFrameworkSuccessAction(app, "unit2")));
		idle();
		webView = (IMWebView) adView.getChildAt(0);
		// The controller is fetched under the name it was registered with on the web view.
		display = (LMDisplayController) shadowOf(webView).getJavascriptInterface("LMDisplayControllerBridge");
		mgr = webView.getmgr();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String js(IMWebView view) {
		// Calls to the page go out through loadUrl, so the last loaded URL is the latest event
		// sent to the page.
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void resizeAndClose() {
		display.resize(200, 50);
		idle();
		assertEquals(ViewState.RESIZED, webView.getViewState());
		assertEquals(200, webView.getLayoutParams().width);
		// The page receives the new state together with the requested size.
		assertTrue(js(webView), js(webView).contains("state: 'resized', size: { width: 200, height: 50}"));

		display.close();
		idle();
		assertEquals(ViewState.DEFAULT, webView.getViewState());
		// close brings the width back to MATCH_PARENT.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
		assertTrue(js(webView), js(webView).contains("state: 'default'"));
	}

	@Test
	public void resizeBeyondTheScreenRaisesAnError() {
		// A width of 100000 exceeds the screen, so the state stays default and the page gets a
		// resize error instead.
		display.resize(100000, 50);
		idle();
		assertEquals(ViewState.DEFAULT, webView.getViewState());
		assertTrue(js(webView), js(webView).contains("error: { message: 'Maximum size exceeded', action: 'resize' }"));
	}

	@Test
	public void expandWithoutUrlMovesTheViewOverTheContentAndCloseBringsItBack() {
		// the ad view straight in the content frame, as on a screen that shows only the ad
		ViewGroup content = activity.findViewById(android.R.id.content);
		((ViewGroup) adView.getParent()).removeView(adView);
		activity.setContentView(adView);
		// The string "y" should read as useCustomClose true, and an opacity of 1 should give an
		// opaque black background, 0xFF000000.
		display.setExpandProperties("{\"width\":\"300\",\"height\":\"400\",\"useCustomClose\":\"y\",\"backgroundOpacity\":1}");
		display.expand(null);
		idle();
		assertEquals(ViewState.EXPANDED, webView.getViewState());
		// On expand the web view moves into a container with id 101.
		assertEquals(101, ((View) webView.getParent()).getId());
		assertEquals(0xFF000000, ((ColorDrawable) ((View) webView.getParent()).getBackground()).getColor());
		assertTrue(webView.getUseCustomClose());
		assertTrue(js(webView), js(webView).contains("state: 'expanded'"));

		display.close();
		idle();
		assertEquals(ViewState.DEFAULT, webView.getViewState());
		// After close the web view is back under the ad view, and the ad view is back in the
		// content frame.
		assertSame(adView, webView.getParent());
		assertSame(content, adView.getParent());
		assertTrue(js(webView), js(webView).contains("state: 'default'"));
	}

	@Test
	public void expandWithUrlOpensAFrameworkPageInANewViewThatClosesBack() {
		display.expand("fw://page2.html");
		idle();
		assertEquals(ViewState.EXPANDED, webView.getViewState());
		assertTrue(js(webView), js(webView).contains("state: 'expanded'"));
		IMWebView page = (IMWebView) ((ViewGroup) adView.getChildAt(1)).getChildAt(0);
		assertEquals("file://" + AdFileUtil.getImmobPath(app, "unit2") + "/page2.html", js(page));

		((LMDisplayController) shadowOf(page).getJavascriptInterface("LMDisplayControllerBridge")).close();
		idle();
		assertEquals(1, adView.getChildCount());
		assertEquals(ViewState.DEFAULT, webView.getViewState());
		assertTrue(js(webView), js(webView).contains("state: 'default'"));
	}

	@Test
	public void hideAndShow() {
		display.hide();
		idle();
		assertEquals(View.GONE, webView.getVisibility());
		assertTrue(js(webView), js(webView).contains("state: 'hidden'"));

		display.show();
		idle();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertTrue(js(webView), js(webView).contains("state: 'default'"));
		// setUp produced only "present", so hide and show add no listener event.
		assertEquals(List.of("present"), events);
	}

	@Test
	public void openShowsTheUrlInTheInAppBrowserOrOutside() {
		// The one-argument open starts BrowserActivity with the URL in its "url" extra; passing
		// true opens it outside with ACTION_VIEW, and each open records "leave".
		mgr.open("http://127.0.0.1/landing");
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://127.0.0.1/landing", browser.getStringExtra("url"));

		mgr.open("http://127.0.0.1/landing", true);
		idle();
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://127.0.0.1/landing", outside.getDataString());
		assertEquals(List.of("leave", "leave"), events);
	}

	@Test
	public void adWallOrientationAndNetworkChangesReachThePage() {
		webView.adwallchange("installed", "com.example.game");
		idle();
		assertTrue(js(webView), js(webView).contains("packagename:'com.example.game'"));

		// Orientation changes reach the page only after activate; a reading of 9.8 along x comes
		// out as 90.0 for the device.
		mgr.activate("orientationChange");
		((LMSensorController) shadowOf(webView).getJavascriptInterface("LMSensorControllerBridge")).orientationChange(9.8f, 0f, 0f);
		idle();
		assertTrue(js(webView), js(webView).contains("orientation:{decive:90.0,app:0}"));

		mgr.activate("networkChange");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(js(webView), js(webView).startsWith("javascript:window.immobview.fireChangeEvent({ network: '"));

		// After deactivate, a connectivity broadcast must send nothing; hiding first makes the
		// last URL the hidden-state event, which lacks "network", so any later network event would
		// show.
		mgr.deactivate("networkChange");
		display.hide();
		idle();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(js(webView), js(webView).contains("network"));
	}

	@Test
	public void expandPropertiesReadBackAsJsonWithTheirFractionalOpacity() throws Exception {
		display.setExpandProperties("{\"width\":\"300\",\"height\":\"400\",\"useCustomClose\":\"y\",\"backgroundOpacity\":0.5}");
		// The getter returns JSON in which useCustomClose is a boolean and the opacity keeps its
		// fraction, 0.5.
		JSONObject properties = new JSONObject(display.getExpendProperties());
		assertTrue(properties.getBoolean("useCustomClose"));
		assertEquals(0.5, properties.getDouble("backgroundOpacity"), 0);
	}

	@Test
	public void initSendsTheUidUrlEncoded() throws Exception {
		Hashtable<String, Object> attrs = new Hashtable<>();
		attrs.put("accountname", "~~~~~~"); // its base64 holds a '+'
		mgr.init(1f, "", attrs);
		idle();
		// The expected UID is the base64 of uid plus the account name, URL-encoded, so its '+' is
		// sent as "%2B".
		String uid = URLEncoder.encode(DeviceInfo.toBase64(DeviceInfo.uid + "~~~~~~"), "UTF-8");
		assertTrue(js(webView), js(webView).contains("\"UID\":\"" + uid + "\""));
	}

	@Test
	public void aShakeSampledAtGameRateReachesThePage() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		mgr.activate("shake");
		// the axis sum rises by 2 every 10 ms: 2000 on the shake scale, past its 1000
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 500) {
			// x is 0.2 times the elapsed ms, so it rises by 2 for every 10 ms sleep.
			float x = (System.currentTimeMillis() - start) * 0.2f;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {x, 0f, 0f}).build());
			Thread.sleep(10);
		}
		idle();
		assertTrue(js(webView), js(webView).contains("fireShakeEvent"));
	}

	@Test
	public void aLocationListenerThatCannotStartTellsThePage() {
		// The permission is granted so that the listener fails for lack of providers, not for lack
		// of permission.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// a device without location providers
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).removeProvider(provider);
		}
		new LMLocationController(webView, activity).startLocationListener();
		idle();
		// When the listener cannot start, the page receives a zero location.
		assertTrue(js(webView), js(webView).contains("location: { lat: 0, lon: 0, acc: 0}"));
	}
}
