/*
 * Covers the maintenance menu opened from the main screen's menu button, with a local AdServer
 * from the stub package answering the score calls. The @Before method points every UrlConfig host
 * at that server and initialises DeviceInfo, whose uid keys the balances on the server. The menu
 * shows the device's score, maintenance spends score while AppConfig.adSwitch is on, and quick
 * maintenance runs its steps to the done screen and back to the menu. Screens are read through the
 * static BaoyangActivityGroup.instance.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.Waits;
import com.belrerel.ad.DeviceInfo;
import com.belrerel.ad.UrlConfig;
import com.belrerel.jiangwen.business.activity.BaoyangActivityGroup;
import com.belrerel.jiangwen.business.activity.BaoyangDeepActivity;
import com.belrerel.jiangwen.business.activity.BaoyangDoneActivity;
import com.belrerel.jiangwen.business.activity.BaoyangMenuActivity;
import com.belrerel.jiangwen.business.activity.BaoyangQuickActivity;
import com.belrerel.jiangwen.business.activity.MainTabActivity;
import com.belrerel.jiangwen.common.config.AppConfig;
import com.limei.advert.AdwallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.AdServer;
import stub.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void startAdServer() throws Exception {
		StartApp.grantManifestPermissions(app);
		server = new AdServer(0);
		server.start();
		// All four hosts get the same URL, so every ad request in these tests reaches the local
		// server.
		UrlConfig.fwHost = UrlConfig.apiHost = UrlConfig.adServingHost = UrlConfig.callbackHost = server.getUrl();
		DeviceInfo.init(app);
	}

	@After
	public void stopAdServer() {
		// a deep run left running would push its done screen into the next test's group
		Waits.interruptAll("com.belrerel.jiangwen.business.activity.DeepBaoyangThread");
		server.stop();
		AppConfig.adSwitch = 0;
	}

	/** Opens the menu the way the user does: the main screen's menu button. */
	private static BaoyangMenuActivity openMenu() {
		// Each call builds a new main screen, and its menu button makes the menu the group's
		// current screen.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.main_menu).performClick();
		return (BaoyangMenuActivity) current();
	}

	private static Activity current() {
		return BaoyangActivityGroup.instance.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void menuShowsTheDeviceScoreAndZeroWhenTheServerIsDown() throws Exception {
		AppConfig.adSwitch = 1;
		// The server holds 120 points for this device, so the menu's score label should read 120.
		server.addPoints(DeviceInfo.uid, 120);
		BaoyangMenuActivity menu = openMenu();
		Waits.until(() -> "积分值：120".equals(text(menu, R.id.my_score_text)), 10000);

		server.stop();
		// Pausing and resuming makes the menu ask again; with the server stopped, the score falls
		// back to 0, and the wait allows up to 20 seconds.
		BaoyangActivityGroup.instance.getLocalActivityManager().dispatchPause(false);
		BaoyangActivityGroup.instance.getLocalActivityManager().dispatchResume();
		Waits.until(() -> "积分值：0".equals(text(menu, R.id.my_score_text)), 20000);
	}

	@Test
	public void maintenanceCostsScoreWhileTheSwitchIsOn() throws Exception {
		AppConfig.adSwitch = 1;
		server.addPoints(DeviceInfo.uid, 150);
		BaoyangMenuActivity menu = openMenu();
		Waits.until(() -> "积分值：150".equals(text(menu, R.id.my_score_text)), 10000);

		// Quick maintenance costs 50: the balance goes from 150 to 100 on the server.
		menu.findViewById(R.id.quickbaoyang).performClick();
		Waits.until(() -> current() instanceof BaoyangQuickActivity, 10000);
		assertEquals(100, server.getBalance(DeviceInfo.uid));

		BaoyangMenuActivity second = openMenu();
		Waits.until(() -> "积分值：100".equals(text(second, R.id.my_score_text)), 10000);
		// Deep maintenance costs 100: the balance goes from 100 to 0.
		second.findViewById(R.id.deepbaoyang).performClick();
		Waits.until(() -> current() instanceof BaoyangDeepActivity, 10000);
		assertEquals(0, server.getBalance(DeviceInfo.uid));

		BaoyangMenuActivity broke = openMenu();
		Waits.until(() -> "积分值：0".equals(text(broke, R.id.my_score_text)), 10000);
		// With 0 points, quick maintenance shows the not-enough-points dialog instead of starting.
		broke.findViewById(R.id.quickbaoyang).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您的积分不够,请先获取积分！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The ad wall is started from the menu activity, so the intent is read from that
		// activity's shadow.
		assertEquals(AdwallActivity.class.getName(), shadowOf(broke).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickMaintenanceRunsSevenStepsAndReturnsToTheMenuOnce() throws Exception {
		// The switch is off here, so deep opens directly without score.
		BaoyangMenuActivity menu = openMenu();
		menu.findViewById(R.id.deepbaoyang).performClick();
		assertTrue(current() instanceof BaoyangDeepActivity);

		openMenu().findViewById(R.id.quickbaoyang).performClick();
		BaoyangQuickActivity quick = (BaoyangQuickActivity) current();
		// The seven steps take time, so the wait allows up to 40 seconds for the button to appear;
		// the bar ends at 700.
		Waits.until(() -> quick.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE, 40000);
		assertEquals(700, ((ProgressBar) quick.findViewById(R.id.quick_bar)).getProgress());

		quick.findViewById(R.id.button_layout).performClick();
		// The button leads to the done screen, and going back from there returns to the menu with
		// a dialog that suggests deep maintenance.
		assertTrue(current() instanceof BaoyangDoneActivity);
		current().findViewById(R.id.go_back_baoyang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(current() instanceof BaoyangMenuActivity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("快速保养后建议使用深度保养，将手机性能恢复到最佳状态。", shadowOf(dialog).getMessage().toString());

		// Pausing and resuming the group must not show the dialog again, so the count stays the
		// same.
		int shown = ShadowDialog.getShownDialogs().size();
		BaoyangActivityGroup.instance.getLocalActivityManager().dispatchPause(false);
		BaoyangActivityGroup.instance.getLocalActivityManager().dispatchResume();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
