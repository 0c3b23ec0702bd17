/*
 * Click listener that SettingActivity attaches to its share row; each click calls
 * CoolDownUtil.share() and ignores the clicked view.
 */
package com.belrerel.jiangwen.business.activity;

import android.view.View;

import com.belrerel.jiangwen.common.util.CoolDownUtil;

class SettingShareListener implements View.OnClickListener {
	final SettingActivity activity;
	
	SettingShareListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		CoolDownUtil.share();
	}
}
