/*
 * Tests the downloads an ad page starts. LMCtrMgr.request hands a download to RequestSender, and
 * runStartedServices feeds the resulting DownloadService intents to one service instance. pump
 * advances the main looper's clock and real time so download threads, retries and broadcasts can
 * progress, while a receiver for unit1's success and failure actions records each state in states.
 * Other tests cover package-added handling, install reports, resent page requests and
 * DownloadDao's age cleanup. setUp points every UrlConfig host at one AdServer and resets the
 * SDK's statics.
 */
package com.belrerel.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrerel.Waits;
import com.belrerel.ad.brocastreceiver.AppChangeBrocastreceiver;
import com.belrerel.ad.controller.LMCtrMgr;
import com.belrerel.ad.net.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.AdServer;

/** App downloads from the ad page (LMCtrMgr.request -> RequestSender -> DownloadService), installs and install reports. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Application app;
	private AdServer server;
	/**
	 * Every started intent goes to this same instance, so its fields, such as the progress
	 * notification, can be read afterwards.
	 */
	private ServiceController<DownloadService> service;
	private LMCtrMgr page;
	private File dir;
	private byte[] demo;
	/** the download broadcasts of unit1: "ok|fail <state> <package>" */
	private final List<String> states = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		DeviceInfo.init(app);
		server = new AdServer(0);
		server.start();
		UrlConfig.fwHost = UrlConfig.apiHost = UrlConfig.adServingHost = UrlConfig.callbackHost = server.getUrl();
		dir = new File(app.getCacheDir(), "download");
		UrlConfig.downloadPath = dir.getPath() + "/";
		demo = Files.readAllBytes(Paths.get("stubs/host/adserver/apk/demo.apk"));
		// a new process: the SDK's statics start over
		((Vector<?>) getStatic(DownloadService.class, "downloadQueue")).clear();
		setStatic(DownloadService.class, "currentDownload", null);
		DownloadService.clearRubish();
		setStatic(DownloadDao.class, "instance", null);
		setStatic(RequestDao.class, "instance", null);
		AppChangeBrocastreceiver.setHandler(null);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both views use unit1, the unit the broadcast actions below are built for.
		new ImmobView(activity, "unit1");
		page = new IMWebView(activity, "unit1").getmgr();
		service = Robolectric.buildService(DownloadService.class).create();
		IntentFilter filter = new IntentFilter(MessageHelper.getDownloadSuccessAction(app, "unit1"));
		filter.addAction(MessageHelper.getDownloadFailedAction(app, "unit1"));
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Failure actions are recognised by ".faile." in the action name; -1 marks a
				// broadcast without a state.
				String kind = intent.getAction().contains(".faile.") ? "fail " : "ok ";
				// Broadcasts are delivered on the main looper, so entries appear only while pump
				// or Waits idles it.
				states.add(kind + intent.getIntExtra("state", -1) + " " + intent.getStringExtra("packageName"));
			}
		}, filter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void pageDownloadResumesQueuesOthersRefusesRepeatsAndAdvances() throws Exception {
		// both were cut off after 40 bytes, in a save folder given without its trailing separator
		UrlConfig.downloadPath = dir.getPath();
		dir.mkdirs();
		// Writes the first 40 bytes of the real apk, so a resume that fetches the rest yields the
		// whole file.
		for (String name : new String[] { "a.pkg.apk.tmp", "b.pkg.apk.tmp" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(demo, 0, 40);
			}
		}
		// b.pkg comes from a server that ignores Range and sends the whole file
		server.createContext("/apk/whole/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, demo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(demo);
			}
		});
		page.request("download", apk("a.pkg", "demo.apk"));
		// Running the service now makes a.pkg the current download before the next two requests
		// arrive.
		runStartedServices();
		page.request("download", apk("b.pkg", "whole/demo.apk"));
		// A repeat request for a.pkg while it downloads. Both intents run in order in the next
		// runStartedServices: b.pkg is queued, and the repeat is refused with the toast checked
		// below.
		page.request("download", apk("a.pkg", "demo.apk"));
		runStartedServices();
		// Runs at most 300 rounds, each idling 1 s of looper time and sleeping 20 ms, until b.pkg
		// has finished.
		pump(300, () -> states.contains("ok 3 b.pkg"));

		// Expected sequence: a.pkg in state 1, b.pkg in 2 while it waits, a.pkg in 3, then b.pkg
		// in 1 and 3; the repeat request adds nothing.
		assertEquals(List.of("ok 1 a.pkg", "ok 2 b.pkg", "ok 3 a.pkg", "ok 1 b.pkg", "ok 3 b.pkg"), states);
		assertEquals(MessageTable.getMessage(Locale.getDefault().getLanguage(), "messagedata_queen_existed"),
				ShadowToast.getTextOfLatestToast());
		assertArrayEquals(demo, Files.readAllBytes(new File(dir, "a.pkg.apk").toPath()));
		assertArrayEquals(demo, Files.readAllBytes(new File(dir, "b.pkg.apk").toPath()));
		// The rows end in the same state 3 that the broadcasts reported.
		assertEquals(3, DownloadDao.getInstance(app).getByPackageName("a.pkg").getDownloadStatus());
		assertEquals(3, DownloadDao.getInstance(app).getByPackageName("b.pkg").getDownloadStatus());
		// the progress notification counted from the stored part and was cleared at the end
		Notification progress = (Notification) getField(service.get(), "notification");
		assertEquals("已下载:100%", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aServerErrorOrAFullDiskFailsAfterThreeRetries() throws Exception {
		page.request("download", apk("d.pkg", "missing.apk"));
		pump(300, () -> states.contains("fail 4 d.pkg"));
		// One try plus three retries, each reported as state 1, then one failure in state 4; the
		// server's count confirms four requests.
		assertEquals(List.of("ok 1 d.pkg", "ok 1 d.pkg", "ok 1 d.pkg", "ok 1 d.pkg", "fail 4 d.pkg"), states);
		assertEquals(4, server.getHits("/apk/"));
		assertEquals(4, DownloadDao.getInstance(app).getByPackageName("d.pkg").getDownloadStatus());

		// a file system without free space stands for the full storage card
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc"));
		page.request("download", apk("e.pkg", "demo.apk"));
		pump(300, () -> states.contains("fail 4 e.pkg"));
		// e.pkg also makes four requests, raising the count from 4 to 8, before it fails for lack
		// of space.
		assertEquals(8, server.getHits("/apk/"));
		assertEquals(4, DownloadDao.getInstance(app).getByPackageName("e.pkg").getDownloadStatus());
		assertFalse(new File(dir, "e.pkg.apk.tmp").exists());
		assertFalse(new File(dir, "e.pkg.apk").exists());
	}

	@Test
	public void anInstalledDownloadIsReportedThenItsRowDeleted() throws Exception {
		List<String> pageMessages = new ArrayList<>();
		// Records what is posted to the page as "<what> <package>".
		Handler pageHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				pageMessages.add(msg.what + " " + msg.getData().getString("packageName"));
			}
		};
		IntentFilter filter = new IntentFilter(MessageHelper.getDownloadSuccessAction(app, "unit1"));
		filter.addAction(MessageHelper.getDownloadFailedAction(app, "unit1"));
		// Two DownloadReceivers, one for the download broadcasts and one for package-added, plus
		// the handler of AppChangeBrocastreceiver, all feed pageHandler.
		app.registerReceiver(new DownloadReceiver(pageHandler, "unit1"), filter);
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		app.registerReceiver(new DownloadReceiver(pageHandler, "unit1"), added);
		AppChangeBrocastreceiver.setHandler(pageHandler);

		// apk() ends with its only "}", so replacing it adds reporturl as the last field; the
		// report credits 30 points to this device.
		page.request("download", apk("c.pkg", "demo.apk").replace("}",
				",\"reporturl\":\"" + server.getUrl() + "/score/addscore?point=30&uid=" + DeviceInfo.uid + "\"}"));
		pump(300, () -> states.contains("ok 3 c.pkg"));
		// The finished download opens the installer: ACTION_VIEW on the apk file with the
		// package-archive type.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(new File(dir, "c.pkg.apk").getPath(), installer.getData().getPath());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// the installer puts the package on the device, with its launcher screen
		PackageInfo info = new PackageInfo();
		info.packageName = "c.pkg";
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName("c.pkg", "c.pkg.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Gives the package a launcher activity, which the SDK should open after the install.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		packageAdded("c.pkg");
		// The package-added broadcast moves the row to state 5 and starts the launcher screen in a
		// new task, which a start from outside an activity requires.
		assertEquals(5, DownloadDao.getInstance(app).getByPackageName("c.pkg").getDownloadStatus());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(main, opened.getComponent());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The row is deleted once the report has gone out and the server has credited the 30
		// points.
		pump(300, () -> DownloadDao.getInstance(app).getByPackageName("c.pkg") == null);
		assertNull(DownloadDao.getInstance(app).getByPackageName("c.pkg"));
		assertEquals(30, server.getBalance(DeviceInfo.uid));
		// Two more rounds let any late message arrive, so the list below is complete.
		pump(2, () -> false);
		assertEquals(List.of("100008 c.pkg", "100008 c.pkg", "100022 c.pkg", "100022 c.pkg", "100022 c.pkg"), pageMessages);
	}

	@Test
	public void anInstalledDownloadWithoutALauncherScreenIsReportedButNotOpened() throws Exception {
		DownloadInfo info = new DownloadInfo();
		info.setPackageName("n.pkg");
		// A row inserted directly is enough for n.pkg to count as the SDK's download.
		DownloadDao.getInstance(app).insert(info);
		packageAdded("n.pkg");

		assertEquals(5, DownloadDao.getInstance(app).getByPackageName("n.pkg").getDownloadStatus());
		// The report still starts a service carrying the package name, but without a launcher
		// screen no activity opens.
		assertEquals("n.pkg", shadowOf(app).getNextStartedService().getStringExtra("packageName"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceStartsLackingARequestMethodOrPackageName() throws Exception {
		// a download without a package name: status queries for other packages still answer
		Intent intent = new Intent(app, DownloadService.class);
		// The package name is null, and dir is given without its separator.
		ImmobView.setPropertity(intent, server.getUrl() + "/apk/demo.apk", 0, null, "GET", null, dir.getPath(), "x.apk");
		service.withIntent(intent).startCommand(0, 0);
		// a.pkg was never requested; the query answers -2 rather than failing on the null name.
		assertEquals(-2, DownloadService.queryIsDownloadBy(app, "a.pkg"));

		Intent noMethod = new Intent(app, DownloadService.class);
		// startCommand rejects a request with a null method, with the message checked below.
		ImmobView.setPropertity(noMethod, server.getUrl() + "/querystat", 1, null, null, "requestIsTurnOffAd", null, null);
		RuntimeException e = assertThrows(RuntimeException.class, () -> service.withIntent(noMethod).startCommand(0, 0));
		assertEquals("the request server method is null~~", e.getMessage());
	}

	@Test
	public void anAppNotDownloadedByTheSdkIsNotReported() throws Exception {
		// other.pkg has no DownloadDao row, so neither a service nor an activity is started.
		packageAdded("other.pkg");

		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pageRequestsAreSentAndFailedOnesResentWithTheNext() throws Exception {
		// While reports fail, the first request ends up as the only RequestDao row.
		server.setReportsFailing(true);
		page.request("track", "[\"" + server.getUrl() + "/callbackadscore?n=1\"]");
		Waits.until(() -> RequestDao.getInstance(app).getAll().size() == 1);

		server.setReportsFailing(false);
		// This request first resends the stored n=1, deleting its row, and then sends n=2.
		page.request("track", "[\"" + server.getUrl() + "/callbackadscore?n=2\"]");
		Waits.until(() -> server.getReports().size() == 2);

		// each request runs in a thread of its own, so either may arrive first
		Set<String> sent = Set.of(server.getReports().get(0).get("n"), server.getReports().get(1).get("n"));
		assertEquals(Set.of("1", "2"), sent);
		assertTrue(RequestDao.getInstance(app).getAll().isEmpty());
	}

	@Test
	public void deleteBeforeRemovesOnlyRowsOlderThanTheDays() throws Exception {
		DownloadDao dao = DownloadDao.getInstance(app);
		for (String pkg : new String[] { "old.pkg", "recent.pkg" }) {
			DownloadInfo info = new DownloadInfo();
			info.setPackageName(pkg);
			dao.insert(info);
		}
		// Sets downloadtime directly in the table through a DatabaseHelper to age the rows.
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		String sql = "update downloadsofts set downloadtime=? where packagename=?";
		db.execSQL(sql, new Object[] { System.currentTimeMillis() - 8 * 86400000L, "old.pkg" });
		db.execSQL(sql, new Object[] { System.currentTimeMillis() - 6 * 86400000L, "recent.pkg" });
		db.close();

		// The cutoff is 7 days, or 604,800,000 ms. The row from 8 days ago (691,200,000 ms) is
		// older and removed; the one from 6 days ago (518,400,000 ms) is kept.
		dao.deleteBefore(7);

		assertNull(dao.getByPackageName("old.pkg"));
		assertNotNull(dao.getByPackageName("recent.pkg"));
	}

	/** The page's download request for a file the stand-in serves under /apk/. */
	private String apk(String packageName, String file) {
		// The only "}" is the closing one, which the install-report test relies on.
		return "{\"url\":\"" + server.getUrl() + "/apk/" + file + "\",\"packagename\":\"" + packageName
				+ "\",\"appname\":\"" + packageName + "\"}";
	}

	/** The package-added broadcast. Robolectric registers the manifest's receivers without their data scheme, so it is added here as declared. */
	private void packageAdded(String packageName) {
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		app.registerReceiver(new AppChangeBrocastreceiver(), added);
		// Idling the main looper delivers the broadcast before this method returns, so callers can
		// assert right after.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the DownloadService intents the SDK started, as the host would. */
	private void runStartedServices() {
		Intent intent;
		// Keeps polling until the queue is empty, so intents started while earlier ones run are
		// also handled.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	/** Runs started services, the downloads and the main looper (its clock too, for the retries) until done. */
	private void pump(int max, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			runStartedServices();
			// Advancing the looper clock fires the delayed retries, and the real sleep gives the
			// download threads time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
	}

	private static Object getField(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Reads and sets the SDK's private static fields, for the resets in setUp.
	 */
	private static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
