/*
 * Checks the cooling screen under Robolectric: a battery-changed broadcast carries a temperature
 * in tenths of a degree, and the screen shows a raised reading unless a recent stored record
 * covers it. CheckManager's singleton last record is shared between the screen and the tests, so
 * each test sets it before showing a reading. A press on the button runs the cooling steps over
 * time until the label reads COOL, then the same button starts a share chooser.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrerel.Waits;
import com.belrerel.jiangwen.business.activity.SanreActivity;
import com.belrerel.jiangwen.business.check.CheckManager;
import com.belrerel.jiangwen.business.status.InfoBean;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoolingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private SanreActivity showReading(int tenthsOfDegree) {
		return showReading(Robolectric.buildActivity(SanreActivity.class).setup().get(), tenthsOfDegree);
	}

	private SanreActivity showReading(SanreActivity activity, int tenthsOfDegree) {
		// The extra is in tenths of a degree, so 385 means 38.5.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", tenthsOfDegree));
		// The activity's receiver runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(SanreActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Stores a last record with startReading as its content, timestamped age milliseconds before
	 * now.
	 */
	private static void record(double startReading, long age) {
		InfoBean bean = new InfoBean();
		bean.setContent(String.valueOf(startReading));
		CheckManager.getInstance().setLastRecord(bean);
		bean.setTimestamp(System.currentTimeMillis() - age);
	}

	@Test
	public void coolingRunsTheStepsAndEndsOnCoolThenShares() throws Exception {
		// An empty record, so no recent reading covers the new one.
		CheckManager.getInstance().setLastRecord(new InfoBean());
		SanreActivity activity = showReading(385);
		// The expected values fit a factor of 1.2: 38.5 × 1.2 = 46.2, shown as 46, and 45 × 1.2 =
		// 54.
		assertEquals("46℃", text(activity, R.id.sanre_temperature));
		assertEquals("急需降温", text(activity, R.id.tv_temperature));

		activity.findViewById(R.id.sanre_button).performClick();
		// The cooling steps take time, so the wait allows up to 40 seconds for the label to reach
		// COOL.
		Waits.until(() -> "COOL".equals(text(activity, R.id.tv_temperature)), 40000);

		assertEquals("41℃", text(activity, R.id.sanre_temperature));
		// The end reading is also stored as text under the key spelled "tempreature", the key the
		// status notification reads.
		assertEquals("41", PreferenceUtil.getString(app, "tempreature"));
		assertEquals("分享到朋友圈", text(activity, R.id.sanre_button_text));
		// The last record keeps the raised start reading, 46.2, not the end reading.
		assertEquals(46.2, Double.parseDouble(CheckManager.getInstance().getLastRecord().getContent()), 1e-9);

		// After cooling, the button shares instead: a chooser wrapping an ACTION_SEND intent.
		activity.findViewById(R.id.sanre_button).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void readingIsInflatedUnlessARecentRecordCoversIt() {
		SanreActivity hot = showReading(450);
		assertEquals("54℃", text(hot, R.id.sanre_temperature));

		// A minute-old record of 38.0 covers a 38.5 reading, so the screen shows 38, COOL and the
		// share label without running the steps.
		record(38.0, 60000);
		SanreActivity covered = showReading(385);
		assertEquals("38℃", text(covered, R.id.sanre_temperature));
		assertEquals("COOL", text(covered, R.id.tv_temperature));
		assertEquals("分享到朋友圈", text(covered, R.id.sanre_button_text));

		// A record lower than the shown value does not cover it, so the raised 46 and the urgent
		// label come back.
		record(30.0, 60000);
		SanreActivity warmer = showReading(385);
		assertEquals("46℃", text(warmer, R.id.sanre_temperature));
		assertEquals("急需降温", text(warmer, R.id.tv_temperature));

		// The record goes stale after the screen has started, so the screen takes one reading.
		SanreActivity stale = Robolectric.buildActivity(SanreActivity.class).setup().get();
		// At 21 minutes old, the same 38.0 record no longer covers the reading, so the raised 46
		// shows and the button keeps its start label.
		record(38.0, 21 * 60 * 1000);
		showReading(stale, 385);
		assertEquals("46℃", text(stale, R.id.sanre_temperature));
		assertFalse("COOL".equals(text(stale, R.id.tv_temperature)));
		assertEquals("一键降温", text(stale, R.id.sanre_button_text));
	}
}
