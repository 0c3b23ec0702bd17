/*
 * Settings screen that loads the setting layout and creates a SettingsHelper. It wires the share
 * row, the notice switch image and the back button to their listeners.
 */
package com.belrerel.jiangwen.business.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.common.base.BaseActivity;
import com.belrerel.jiangwen.common.notify.SettingsHelper;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

public class SettingActivity extends BaseActivity 
{
	ImageView switchImage;
	SettingsHelper helper;
	private LinearLayout shareLayout;
	private ImageView backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		// Created before initViews, so helper is already set when the listeners receive this
		// activity.
		helper = new SettingsHelper(this);

		initViews();
	}
	
	private void initViews()
	{
		shareLayout = (LinearLayout)findViewById(R.id.layout_share);
		shareLayout.setOnClickListener(new SettingShareListener(this));
		
		switchImage = (ImageView)findViewById(R.id.setting_switch);
		// The key is read as spelled. A stored 0, which is also the default when unset, shows the
		// switch as on; any other value shows it off.
		final int status = PreferenceUtil.getInt(getApplicationContext(), "setting_swtich", Integer.valueOf(0));
		if(status == 0)	{
			switchImage.setImageResource(R.drawable.setting_notice_switch_on);
		}else{
			switchImage.setImageResource(R.drawable.setting_notice_switch_off);
		}
		switchImage.setOnClickListener(new NoticeSwitchListener(this));
		
		backButton = (ImageView)findViewById(R.id.settng_back);
		backButton.setOnClickListener(new SettingBackListener(this));
	}
}
