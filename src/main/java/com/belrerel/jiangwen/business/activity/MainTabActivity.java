package com.belrerel.jiangwen.business.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.check.CheckManager;

/**
 * The main screen: a tab for software cooling and one for hardware maintenance, and a button to
 * the settings and one to the maintenance menu. At start it loads the ad wall switch from the server.
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener {
	/**
	 * One shared instance for every caller.
	 */
	final CheckManager switchLoader = CheckManager.getInstance();
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("sanre").setIndicator(getString(R.string.tab_sanre))
				.setContent(new Intent(this, SanreActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("baoyang").setIndicator(getString(R.string.tab_baoyang))
				.setContent(new Intent(this, BaoyangActivityGroup.class)));
		findViewById(R.id.main_setting).setOnClickListener(this);
		findViewById(R.id.main_menu).setOnClickListener(this);

		// The handler exists before the loader thread starts, so the thread always has a handler
		// for its result.
		handler = new MainTabHandler(this, this);
		new MainTabLoaderThread(this, handler).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.main_menu:
			// The maintenance menu is a page of the maintenance tab, pushed like its other pages.
			getTabHost().setCurrentTab(1);
			// The menu is started under the fixed id "BaoyangMenuActivity" in the group's local
			// activity manager.
			Window window = BaoyangActivityGroup.instance.getLocalActivityManager().startActivity(
					"BaoyangMenuActivity", new Intent(this, BaoyangMenuActivity.class));
			BaoyangActivityGroup.instance.pushView(window.getDecorView());
			break;
		default:
			break;
		}
	}
}
