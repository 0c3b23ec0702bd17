/*
 * Tests that ImmobAnalytics launch reports reach a local AdServer created fresh for each test.
 * setUp points only fwHost at the server and resets ImmobAnalytics' private statics and the
 * DeviceInfo ids, so each test begins like a new process. The tests then check four things: the
 * server's hit counts and captured report parameters, the PlayTimeDao table, the first-run
 * preference read by firstRun, and the saved service-location TTL. The helpers storeRecord,
 * backdate and setStatic change SDK state directly, and backdate shifts session times without
 * waiting.
 */
package com.belrerel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belrerel.Waits;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.AdServer;

/** Launch reports (ImmobAnalytics) against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImmobAnalyticsTest {
	private Application app;
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE");
		server = new AdServer(0);
		server.start();
		// only the service-location host is known before getsl answers
		UrlConfig.fwHost = server.getUrl();
		// These hosts point nowhere reachable, so a report can reach the server only after getsl
		// has replaced them with the server URL, as the first test asserts.
		UrlConfig.apiHost = "http://api.adserver.example";
		UrlConfig.adServingHost = "http://adserving.adserver.example";
		UrlConfig.callbackHost = "http://api.adserver.example";
		// a new process: the SDK's session state starts over
		setStatic("isFirstStart", true);
		setStatic("isFirstLaunch", true);
		setStatic("reportSucceeded", false);
		setStatic("networkMonitor", null);
		// With the ids cleared, the uid is worked out again, in the first test from the
		// TelephonyManager device id set there.
		DeviceInfo.deviceId = null;
		DeviceInfo.uid = null;
		DeviceInfo.uidSource = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startFetchesServiceLocationsThenSendsOneReportWithTheStoredRecords() throws Exception {
		// This record should come back in the report as "start,elapsed,count;", i.e.
		// "1000,6000,2;".
		storeRecord(1000, 6000, 2);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

		ImmobAnalytics.onStart(app, "app1");
		// The first-run flag turns false only after a report succeeds; in the failure test it
		// stays true.
		Waits.until(() -> !firstRun());

		// A single getsl call rewrote both apiHost and callbackHost to the server URL.
		assertEquals(1, server.getHits("/getsl"));
		assertEquals(server.getUrl(), UrlConfig.callbackHost);
		assertEquals(server.getUrl(), UrlConfig.apiHost);
		Map<String, String> report = server.getReports().get(0);
		assertEquals("1000,6000,2;", report.get("data"));
		// st is "0" for the report sent on start; the resume report in a later test carries "1".
		assertEquals("0", report.get("st"));
		assertEquals("app1", report.get("cid"));
		assertEquals("860000000000001", report.get("uid"));
		// Records are deleted once they have been reported.
		assertTrue(new PlayTimeDao(app).getAll().isEmpty());

		// A second onStart in the same process must send neither a new report nor a new getsl;
		// idle runs any posted work before the counts are read.
		ImmobAnalytics.onStart(app, "app1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.getHits("/callbackadscore"));
		assertEquals(1, server.getHits("/getsl"));
	}

	@Test
	public void aFailedReportIsRetriedAtMostThreeTimes() throws Exception {
		storeRecord(1000, 6000, 2);
		server.setReportsFailing(true);

		ImmobAnalytics.onStart(app, "app1");
		// Each round advances the main looper clock by 30 s so that delayed retries fire, and
		// sleeps 20 ms so background threads run; 300 rounds cap the wait at 150 simulated
		// minutes.
		for (int i = 0; i < 300 && !"上报失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			Thread.sleep(20);
		}

		assertEquals("上报失败", ShadowToast.getTextOfLatestToast());
		// Four hits are the first attempt plus three retries.
		assertEquals(4, server.getHits("/callbackadscore"));
		// A failed report leaves its record stored for a later launch.
		assertEquals(1, new PlayTimeDao(app).getAll().size());
		assertTrue(firstRun());
	}

	@Test
	public void pausedSessionsAreStoredAndReportedWhenResumedAfterALongSuspend() throws Exception {
		ImmobAnalytics.onStart(app, "app1");
		Waits.until(() -> !firstRun());

		// This gives the session 10 s of play before the pause, and onPause stores it as one
		// record.
		backdate(10000);
		ImmobAnalytics.onPause();
		assertEquals(1, new PlayTimeDao(app).getAll().size());

		// A 31-minute gap before resuming is long enough for this test to expect resume to report
		// the stored record.
		backdate(31 * 60000);
		ImmobAnalytics.onResume();
		Waits.until(() -> server.getReports().size() == 2 && new PlayTimeDao(app).getAll().isEmpty());
		Map<String, String> report = server.getReports().get(1);
		assertEquals("1", report.get("st"));
		// The 10 s backdated before the pause yields a five-digit elapsed time in ms, such as
		// 10000.
		assertTrue(report.get("data").matches("\\d+,\\d{5},\\d+;"));

		backdate(10000);
		// onDestroy stores the running session the same way onPause does.
		ImmobAnalytics.onDestroy();
		assertEquals(1, new PlayTimeDao(app).getAll().size());
	}

	@Test
	public void cachedServiceLocationsServeOnlyUntilTheirTtl() throws Exception {
		String dir = AdFileUtil.getImmobPath(app, "app1");
		new File(dir).mkdirs();
		// %1$s fills all four hosts with the server URL; %2$d is the ttl, an absolute time in
		// epoch ms rather than a duration.
		String conf = "{\"server\":{\"fw\":\"%1$s\",\"api\":\"%1$s\",\"stat\":\"%1$s\",\"advt\":\"%1$s\"},\"ttl\":%2$d}";

		// An unparsable file counts as out of date.
		write(dir + "conf.data", "not json");
		assertTrue(ImmobAnalytics.getUrlOutOfDateFromFile(app, "app1"));

		write(dir + "conf.data", String.format(conf, server.getUrl(), System.currentTimeMillis() + 60000));
		assertFalse(ImmobAnalytics.getUrlOutOfDateFromFile(app, "app1"));
		// With the file gone the answer stays false, so the test expects the result to come from
		// the saved ttlTime and not from the file.
		new File(dir + "conf.data").delete();
		assertFalse(ImmobAnalytics.getUrlOutOfDateFromFile(app, "app1"));

		// Setting ttlTime 1 ms in the past is enough to make the cached locations out of date.
		app.getSharedPreferences("ImmobAdvertiserSDK", 0).edit().putLong("ttlTime", System.currentTimeMillis() - 1).commit();
		assertTrue(ImmobAnalytics.getUrlOutOfDateFromFile(app, "app1"));
	}

	private boolean firstRun() {
		// A missing key defaults to true, so a fresh install counts as a first run.
		return app.getSharedPreferences("ImmobAdvertiserSDK.First", 0).getBoolean("isFirst_" + app.getPackageName(), true);
	}

	/** A play-time record left by an earlier session. */
	private void storeRecord(long start, long elapsed, int count) {
		// These fields become the report's "start,elapsed,count;" data.
		PlayTime pt = new PlayTime();
		pt.setStartTime(start);
		pt.setElapseTime(elapsed);
		pt.setStartCount(count);
		pt.setState("d");
		new PlayTimeDao(app).insert(pt);
	}

	/** As if ms had passed since the session's last start, resume or pause. */
	private static void backdate(long ms) throws Exception {
		for (String name : new String[] { "sessionStartTime", "lastActiveTime" }) {
			Field f = ImmobAnalytics.class.getDeclaredField(name);
			f.setAccessible(true);
			// Both fields move back together, so elapsed time measured from either of them grows
			// by ms.
			f.setLong(null, f.getLong(null) - ms);
		}
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field f = ImmobAnalytics.class.getDeclaredField(name);
		f.setAccessible(true);
		// Field.set unboxes a Boolean into a boolean field, so setUp can pass plain true and
		// false.
		f.set(null, value);
	}

	private static void write(String path, String text) throws Exception {
		// FileWriter without append truncates, so each write replaces the whole file.
		try (FileWriter w = new FileWriter(path)) {
			w.write(text);
		}
	}
}
