package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.service.StatusNoticeService;
import com.belrerel.jiangwen.common.base.BaseActivity;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

/**
 * Start screen: starts the status notification while its switch is on, then opens the tabs.
 */
public class MainActivity extends BaseActivity {
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 0, or no stored value, means the status notification is on (see SettingActivity).
		if (PreferenceUtil.getInt(getApplicationContext(), "setting_swtich", Integer.valueOf(0)).intValue() == 0) {
			startService(new Intent(this, StatusNoticeService.class));
		}
		// The tabs open 1.5 s after start. finish() then removes this screen, so Back does not
		// return to it.
		handler.postDelayed(new MainDelayedRunnable(this), 1500L);
		// initBase comes last, after the views and the delayed start are set up.
		super.initBase();
	}

	void onDelayedStart() {
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
}
