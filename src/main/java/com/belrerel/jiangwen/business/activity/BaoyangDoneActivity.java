/*
 * Shows the outcome of a maintenance run. It reads two counts from PowerUtils and shows their
 * difference and the done share as a whole-number percent. Its back button pushes the next screen
 * into BaoyangActivityGroup, choosing the screen by the stored "type" preference. Counts and views
 * are reloaded on every resume, so the figures follow the current PowerUtils state.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.base.BaseActivity;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

public class BaoyangDoneActivity extends BaseActivity implements View.OnClickListener {

	private TextView goBackButton;
	private TextView remainingText;
	private TextView performanceText;

	private int doneCount;
	private int totalCount;

	/**
	 * Must run after setContentView, because initViews looks its views up in the inflated layout.
	 * Both onCreate and onResume call it, so the click listener is simply assigned again.
	 */
	private void loadData() {
		totalCount = PowerUtils.getPowerIndex(this);
		doneCount = PowerUtils.getDecayedDown(this);
		initViews();
	}

	private void initViews() {
		goBackButton = (TextView) findViewById(R.id.go_back_baoyang);
		goBackButton.setOnClickListener(this);

		remainingText = (TextView) findViewById(R.id.all_gonghao);
		// For example, totalCount 80 and doneCount 20 show "60".
		remainingText.setText(String.valueOf(totalCount - doneCount));

		performanceText = (TextView) findViewById(R.id.down_xingneng);
		// Integer math multiplies before dividing so the share is not truncated to 0 first: 20 *
		// 100 / 80 gives 25, and 1 * 100 / 3 gives 33.
		performanceText.setText(String.valueOf(doneCount * 100 / totalCount)
				+ "%");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_baoyang:
			// A quick run, started from the menu, returns to the menu, which then suggests the
			// deep maintenance once.
			if (PreferenceUtil.getString(MyApplication.getContext(), "type").equals("quick")) {
				// BaoyangMenuActivity.onResume reads this flag and removes it, so the prompt
				// appears once per quick run.
				PreferenceUtil.putString(MyApplication.getContext(), "doQuick", "yes");
				Window menuWindow = BaoyangActivityGroup.instance.getLocalActivityManager().startActivity(
						"BaoyangMenuActivity", new Intent(getApplicationContext(), BaoyangMenuActivity.class));
				BaoyangActivityGroup.instance.pushView(menuWindow.getDecorView());
				break;
			}
			// Any stored type other than "quick" lands here and reopens the main maintenance
			// screen with the doBaoyang flag set.
			Intent intent = new Intent(getApplicationContext(),
					BaoyangActivity.class);
			PreferenceUtil.putString(MyApplication.getContext(), "doBaoyang", "yes");
			Window baoyangWindow = BaoyangActivityGroup.instance
					.getLocalActivityManager().startActivity("BaoyangActivity",
							intent);
			View baoyangView = baoyangWindow.getDecorView();
			BaoyangActivityGroup.instance.pushView(baoyangView);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyang_done);
		loadData();
		super.initBase();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}
}
