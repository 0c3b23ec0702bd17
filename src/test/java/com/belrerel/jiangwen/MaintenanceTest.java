/*
 * Exercises the maintenance screens hosted in BaoyangActivityGroup: the power-index screen, the
 * points gate in front of deep maintenance while the ad switch is on, and a deep run through to
 * the done screen and back. The index comes from preferences written by setIndex, holding a start
 * index, a drop and the time of the drop, so the screen shows start minus drop. The group's local
 * activity manager and its viewStack show which child screen is current. AppConfig.adSwitch and
 * the points balance outlive a test, so the @After method resets them.
 */
package com.belrerel.jiangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.Waits;
import com.belrerel.jiangwen.business.activity.BaoyangActivity;
import com.belrerel.jiangwen.business.activity.BaoyangActivityGroup;
import com.belrerel.jiangwen.business.activity.BaoyangDeepActivity;
import com.belrerel.jiangwen.business.activity.BaoyangDoneActivity;
import com.belrerel.jiangwen.common.config.AppConfig;
import com.belrerel.jiangwen.common.util.DateUtils;
import com.belrerel.jiangwen.common.util.PreferenceUtil;
import com.belrerel.ym.offers.OffersWallActivity;
import com.belrerel.ym.offers.PointsManager;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetSwitchAndPoints() {
		// a deep run left running would push its done screen into the next test's group
		Waits.interruptAll("com.belrerel.jiangwen.business.activity.DeepBaoyangThread");
		// The switch is static, so it is set back to off for the next test.
		AppConfig.adSwitch = 0;
		PointsManager points = PointsManager.getInstance(app);
		// Spending the whole balance leaves zero points for the next test.
		points.spendPoints(points.queryPoints());
	}

	private static void setIndex(Context ctx, int index, int down) {
		PreferenceUtil.putInt(ctx, "gonghao_init", index);
		PreferenceUtil.putInt(ctx, "gonghao_down", down);
		// The drop is dated now, so its fading over a day has not yet reduced it.
		PreferenceUtil.putString(ctx, "gonghao_date", DateUtils.format(new Date(), "yyyyMMddHHmmss"));
	}

	private static Activity current(BaoyangActivityGroup group) {
		// The group's current child is the screen the user sees.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void remainingIndexShowsItsBandColour() {
		// Each pair is a remaining index and its expected colour, and the labels follow the same
		// order: 75 danger, 60 warn, 49 safe.
		int[][] cases = { { 75, R.color.gonghao_danger }, { 60, R.color.gonghao_warn }, { 49, R.color.gonghao_safe } };
		String[] labels = { "（危险）", "（警惕）", "（安全）" };
		for (int i = 0; i < cases.length; i++) {
			// The drop is start minus remaining, e.g. 80 − 75 = 5 to show 75.
			setIndex(app, 80, 80 - cases[i][0]);
			BaoyangActivity activity = Robolectric.buildActivity(BaoyangActivity.class).setup().get();
			TextView percent = (TextView) activity.findViewById(R.id.xingneng_percent);
			assertEquals(String.valueOf(cases[i][0]), percent.getText().toString());
			assertEquals(app.getResources().getColor(cases[i][1]), percent.getCurrentTextColor());
			assertEquals(labels[i], text(activity, R.id.xingneng_notice));
		}
	}

	@Test
	public void withTheSwitchOnTooFewPointsLeadToTheOffersWallAndEnoughOpenDeep() {
		// With the switch on, deep maintenance needs points first.
		AppConfig.adSwitch = 1;
		BaoyangActivityGroup group = Robolectric.buildActivity(BaoyangActivityGroup.class).setup().get();
		// No points are held yet, so the click shows the low-points dialog instead of opening
		// deep.
		current(group).findViewById(R.id.do_baoyang_layout).performClick();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您的积分不足100，请先获取积分！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OffersWallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Going to the offers wall pushes no screen, so the group still holds one.
		assertEquals(1, group.viewStack.size());

		// Exactly 100 points is enough: all 100 are spent and the deep screen is pushed as the
		// second entry.
		PointsManager.getInstance(app).awardPoints(100);
		current(group).findViewById(R.id.do_baoyang_layout).performClick();
		assertEquals(0, PointsManager.getInstance(app).queryPoints());
		assertTrue(current(group) instanceof BaoyangDeepActivity);
		assertEquals(2, group.viewStack.size());
	}

	@Test
	public void deepMaintenanceRunsThreePhasesToTheDoneScreenAndBack() throws Exception {
		// A drop of 0 keeps the full index of 80, and the switch is off, so no points are needed.
		setIndex(app, 80, 0);
		BaoyangActivityGroup group = Robolectric.buildActivity(BaoyangActivityGroup.class).setup().get();
		current(group).findViewById(R.id.do_baoyang_layout).performClick();
		BaoyangDeepActivity deep = (BaoyangDeepActivity) current(group);

		// The three phases take time, so the wait allows up to 60 seconds for the done screen.
		Waits.until(() -> current(group) instanceof BaoyangDoneActivity, 60000);
		// After all phases, the deep screen's bar stands at 2100, seven step labels have been
		// added, and the notice shows the last phase.
		assertEquals(2100, ((ProgressBar) deep.findViewById(R.id.progressbar)).getProgress());
		assertEquals(7, ((LinearLayout) deep.findViewById(R.id.progressbar_text_layout)).getChildCount());
		assertEquals("正在进行手机芯片硬件降温", text(deep, R.id.notice_bar));

		Activity done = current(group);
		int down = PreferenceUtil.getInt(app, "gonghao_down", 0);
		// A deep run from 80 records a drop of 32 to 47, the same range recordDownCycle gives.
		assertTrue(down >= 32 && down <= 47);
		assertEquals(String.valueOf(80 - down), text(done, R.id.all_gonghao));
		// The done screen shows 80 − down and the drop as a whole percentage of 80, e.g. down 40
		// gives 40 and "50%".
		assertEquals(down * 100 / 80 + "%", text(done, R.id.down_xingneng));

		done.findViewById(R.id.go_back_baoyang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Going back returns to the index screen and shows a share prompt, and the "doBaoyang"
		// preference is left empty.
		assertTrue(current(group) instanceof BaoyangActivity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("", PreferenceUtil.getString(app, "doBaoyang"));

		// The prompt's positive button starts a chooser wrapping ACTION_SEND.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// Pausing and resuming the group must not show the prompt again, so the count of shown
		// dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		group.getLocalActivityManager().dispatchPause(false);
		group.getLocalActivityManager().dispatchResume();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
