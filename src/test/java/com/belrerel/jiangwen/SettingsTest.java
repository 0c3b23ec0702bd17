/*
 * Checks under Robolectric that the settings screen's notice switch swaps its image, stores
 * "setting_swtich" (1 for off, 0 for on), stops or starts StatusNoticeService and clears its
 * notification, and that the share and back views work. It is one test because each step relies on
 * the state the previous one left: the service is created first, then the switch is clicked off
 * and back on.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.belrerel.jiangwen.business.activity.SettingActivity;
import com.belrerel.jiangwen.business.service.StatusNoticeService;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Robolectric gives each test a fresh application; the preferences and the recorded service
	 * and activity starts are read from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the resource id the view's drawable was loaded from, as Robolectric's drawable
	 * shadow records it, so the switch state can be compared with R.drawable ids.
	 */
	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchStopsAndRestartsTheServiceAndShareAndBackWork() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the service directly posts notification 2439, so the test can later show that
		// switching off removes it.
		Robolectric.buildService(StatusNoticeService.class).create();
		assertNotNull(shadowOf(nm).getNotification(2439));
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ImageView switchImage = (ImageView) activity.findViewById(R.id.setting_switch);
		// No value is stored yet, and the on image shows; the later asserts pair on with 0 and off
		// with 1.
		assertEquals(R.drawable.setting_notice_switch_on, image(switchImage));

		switchImage.performClick();
		assertEquals(R.drawable.setting_notice_switch_off, image(switchImage));
		assertEquals(1, PreferenceUtil.getInt(app, "setting_swtich", 0).intValue());
		// getNextStoppedService takes the recorded stop off the list, so each assertion sees the
		// next stop.
		assertEquals(StatusNoticeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(null, shadowOf(nm).getNotification(2439));

		switchImage.performClick();
		assertEquals(R.drawable.setting_notice_switch_on, image(switchImage));
		assertEquals(0, PreferenceUtil.getInt(app, "setting_swtich", 0).intValue());
		// Robolectric only records this start without creating the service, so the notification is
		// not checked again.
		assertEquals(StatusNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		activity.findViewById(R.id.layout_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The share click starts a chooser; the ACTION_SEND intent is wrapped inside it as
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		activity.findViewById(R.id.settng_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
