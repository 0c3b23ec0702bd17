/*
 * Starts StatusNoticeService under Robolectric and reads what it posts through the shadow
 * NotificationManager: an ongoing status notification under id 2439 and a hint under id 2166. The
 * service takes the temperature from the "tempreature" preference and the power index from the
 * gonghao preferences that setIndex writes. It refreshes on its NotifyReceiver broadcast and on a
 * timer driven by the main looper's clock.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrerel.jiangwen.business.service.StatusNoticeService;
import com.belrerel.jiangwen.common.util.DateUtils;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private String text(int viewId) {
		// The notification carries RemoteViews, so they are applied to real views before a
		// TextView can be read.
		View shown = shadowOf(nm).getNotification(2439).contentView.apply(app, null);
		return ((TextView) shown.findViewById(viewId)).getText().toString();
	}

	private static void setIndex(Context ctx, int index, int down) {
		PreferenceUtil.putInt(ctx, "gonghao_init", index);
		PreferenceUtil.putInt(ctx, "gonghao_down", down);
		PreferenceUtil.putString(ctx, "gonghao_date", DateUtils.format(new Date(), "yyyyMMddHHmmss"));
	}

	@Test
	public void statusNotificationShowsTemperatureAndBandAndRefreshesOnBroadcast() {
		PreferenceUtil.putString(app, "tempreature", "46");
		setIndex(app, 80, 0);
		Robolectric.buildService(StatusNoticeService.class).create();

		Notification n = shadowOf(nm).getNotification(2439);
		// The status notification is ongoing, so the user cannot swipe it away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("46°C", text(R.id.wendu_info));
		// 80 minus a drop of 0 is 80, in the danger band.
		assertEquals("功耗指数 80 （危险）", text(R.id.yingjian_info));

		PreferenceUtil.putString(app, "tempreature", "41");
		setIndex(app, 80, 25);
		// The receiver runs once the main looper is idled, and it shows 41°C and 80 − 25 = 55, in
		// the warn band.
		app.sendBroadcast(new Intent("com.belrerel.jiangwen.business.service.StatusNoticeService.NotifyReceiver"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("41°C", text(R.id.wendu_info));
		assertEquals("功耗指数 55 （警惕）", text(R.id.yingjian_info));

		setIndex(app, 80, 40);
		// With no broadcast, five minutes of looper time is enough for the timer to refresh: 80 −
		// 40 = 40, in the safe band.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("功耗指数 40 （安全）", text(R.id.yingjian_info));
	}

	@Test
	public void dangerHintShowsUntilAScoreWasSeen() {
		setIndex(app, 80, 0);
		Robolectric.buildService(StatusNoticeService.class).create();
		// The hint is not posted when the service is created, only after a minute of looper time.
		assertNull(shadowOf(nm).getNotification(2166));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Notification hint = shadowOf(nm).getNotification(2166);
		assertNotNull(hint);
		// The hint cancels itself once tapped.
		assertTrue((hint.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Once "hasScore" reads "yes", a day of looper time leaves no hint posted.
		PreferenceUtil.putString(app, "hasScore", "yes");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		assertNull(shadowOf(nm).getNotification(2166));
	}
}
