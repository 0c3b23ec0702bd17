/*
 * Checks PowerUtils' arithmetic over the preferences it shares with the screens: the seeded power
 * index, the recorded drop and how it fades, and the remaining boost after quick and deep
 * maintenance. Times are stored as yyyyMMddHHmmss strings, and hoursAgo builds one for a moment a
 * given number of hours back.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.util.DateUtils;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerUtilsTest {
	private static final long HOUR = 3600000L;
	private final Application app = RuntimeEnvironment.getApplication();

	private String hoursAgo(double hours) {
		// The cast drops fractions of a millisecond; 12 hours is 43,200,000 ms.
		return DateUtils.format(new Date(System.currentTimeMillis() - (long) (hours * HOUR)), "yyyyMMddHHmmss");
	}

	@Test
	public void indexIsSeededOnceAndThenFixed() {
		// The first call picks an index from 70 to 90 and stores it under "gonghao_init".
		int first = PowerUtils.getPowerIndex(app);
		assertTrue(first >= 70 && first <= 90);
		assertEquals(first, PreferenceUtil.getInt(app, "gonghao_init", 0).intValue());
		// Later calls return the stored value, even one written directly.
		PreferenceUtil.putInt(app, "gonghao_init", 77);
		assertEquals(77, PowerUtils.getPowerIndex(app));
	}

	@Test
	public void dropDecaysToZeroOverADay() {
		// With no drop stored, the result is 0.
		assertEquals(0, PowerUtils.getDecayedDown(app));
		PreferenceUtil.putInt(app, "gonghao_down", 40);
		PreferenceUtil.putString(app, "gonghao_date", hoursAgo(12));
		// The drop fades linearly over a day: 40 × (24 − 12) / 24 = 20.
		assertEquals(20, PowerUtils.getDecayedDown(app));
		PreferenceUtil.putString(app, "gonghao_date", hoursAgo(36));
		// Past a day the drop stays at 0 instead of going negative, and an unparsable date also
		// gives 0.
		assertEquals(0, PowerUtils.getDecayedDown(app));
		PreferenceUtil.putString(app, "gonghao_date", "not a date");
		assertEquals(0, PowerUtils.getDecayedDown(app));
	}

	@Test
	public void downCycleKeepsTheLargerDrop() {
		PreferenceUtil.putInt(app, "gonghao_init", 80);
		// From a start of 80, a cycle records a drop of 32 to 47.
		PowerUtils.recordDownCycle(app);
		int down = PreferenceUtil.getInt(app, "gonghao_down", 0);
		assertTrue(down >= 32 && down <= 47);

		// A stored drop of 70 is larger than any new one, so it is kept.
		PreferenceUtil.putInt(app, "gonghao_down", 70);
		PowerUtils.recordDownCycle(app);
		assertEquals(70, PreferenceUtil.getInt(app, "gonghao_down", 0).intValue());
	}

	@Test
	public void remainingIsTheLargerOfTheQuickAndDeepFades() {
		PreferenceUtil.putInt(app, "quick_up", 20);
		PreferenceUtil.putString(app, "quick_date", hoursAgo(12));
		PreferenceUtil.putInt(app, "deep_up", 40);
		PreferenceUtil.putString(app, "deep_date", hoursAgo(36));
		// The expected values fit quick fading over 24 hours and deep over 48: quick 20 × 12/24 =
		// 10 and deep 40 × 12/48 = 10, so the larger is 10.
		assertEquals(10, PowerUtils.getMaxRemaining(app));
		PreferenceUtil.putString(app, "deep_date", hoursAgo(12));
		// Deep at 12 hours gives 40 × 36/48 = 30, which beats quick's 10.
		assertEquals(30, PowerUtils.getMaxRemaining(app));
		PreferenceUtil.putString(app, "quick_date", hoursAgo(25));
		PreferenceUtil.putString(app, "deep_date", hoursAgo(49));
		// Quick past 24 hours and deep past 48 both give 0.
		assertEquals(0, PowerUtils.getMaxRemaining(app));
	}
}
