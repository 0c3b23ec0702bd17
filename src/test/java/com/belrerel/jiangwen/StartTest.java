/*
 * Tests the start screen under Robolectric. With default settings it starts StatusNoticeService at
 * once, and within 1500 ms of main-looper time it opens MainTabActivity and finishes. With
 * "setting_swtich" stored as 1, it starts no service.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrerel.jiangwen.business.activity.MainActivity;
import com.belrerel.jiangwen.business.activity.MainTabActivity;
import com.belrerel.jiangwen.business.service.StatusNoticeService;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startScreenStartsTheNotificationServiceAndOpensTheTabs() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(StatusNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Advances the main looper's clock by 1500 ms so delayed posts due by then run; the tab
		// screen must be opened within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void startScreenLeavesTheServiceOffWhileTheSwitchIsOff() {
		Application app = RuntimeEnvironment.getApplication();
		// This is stored before the activity is built so the screen reads 1 (off) when it sets up.
		// The first test's fresh application has no stored value.
		PreferenceUtil.putInt(app, "setting_swtich", 1);
		Robolectric.buildActivity(MainActivity.class).setup();

		// Null means the start screen started no service at all.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
