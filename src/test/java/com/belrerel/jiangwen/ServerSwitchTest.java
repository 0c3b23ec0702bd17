/*
 * Checks how the ad switch is fetched from the stub AppServer: the main screen stores the server's
 * value in AppConfig.adSwitch and in the "adwall_onoff" preference, and
 * CheckManager.sendOnOffMessage reports failure to a handler. The test handler keeps a copy of
 * each message it receives, because Android recycles a delivered Message once handleMessage
 * returns.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrerel.Waits;
import com.belrerel.jiangwen.business.activity.MainTabActivity;
import com.belrerel.jiangwen.business.check.CheckManager;
import com.belrerel.jiangwen.common.config.AdConfig;
import com.belrerel.jiangwen.common.config.AppConfig;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSwitchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> posted = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			posted.add(Message.obtain(msg));
		}
	};

	@After
	public void resetSwitch() {
		// The switch is static, so it is set back to off for the next test.
		AppConfig.adSwitch = 0;
	}

	@Test
	public void mainScreenStoresTheServersSwitch() throws Exception {
		// The server answers 1 for the switch key.
		AppServer.start().setOnoff(AdConfig.switchKey, 1);
		Robolectric.buildActivity(MainTabActivity.class).setup();

		// The value arrives asynchronously, so the wait allows up to 10 seconds, and the
		// preference must hold it too.
		Waits.until(() -> AppConfig.adSwitch == 1, 10000);
		assertEquals(1, PreferenceUtil.getInt(app, "adwall_onoff", 0).intValue());
	}

	@Test
	public void serverDownOrNoNetworkPostsMinusOneAndChangesNothing() throws Exception {
		// The first request goes out with the server stopped.
		AppServer.stop();
		CheckManager.getInstance().sendOnOffMessage(handler, AdConfig.switchKey);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The second request goes out with no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		CheckManager.getInstance().sendOnOffMessage(handler, AdConfig.switchKey);
		// Idling delivers both posted messages to the handler.
		shadowOf(Looper.getMainLooper()).idle();

		// Each failure posts a -1 with no object and leaves both the switch and the preference at
		// 0.
		assertEquals(2, posted.size());
		for (Message msg : posted) {
			assertEquals(-1, msg.what);
			assertNull(msg.obj);
		}
		assertEquals(0, AppConfig.adSwitch);
		assertEquals(0, PreferenceUtil.getInt(app, "adwall_onoff", 0).intValue());
	}
}
