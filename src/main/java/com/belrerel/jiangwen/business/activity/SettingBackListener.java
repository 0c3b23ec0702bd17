/*
 * Click listener that finishes SettingActivity; SettingActivity attaches it to the back button
 * image.
 */
package com.belrerel.jiangwen.business.activity;

import android.view.View;

class SettingBackListener implements View.OnClickListener {
	final SettingActivity activity;
	
	SettingBackListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
