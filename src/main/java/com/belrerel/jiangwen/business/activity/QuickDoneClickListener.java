/*
 * Click handler that stores type "quick" in preferences. It then starts BaoyangDoneActivity
 * through BaoyangActivityGroup's LocalActivityManager under the id "BaoyangDoneActivity" and
 * pushes the resulting window's decor view onto the group.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

class QuickDoneClickListener implements View.OnClickListener
{
	final BaoyangQuickActivity activity;

	QuickDoneClickListener(BaoyangQuickActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		final Intent baoyangDoneIntent = new Intent(activity.getApplicationContext(), BaoyangDoneActivity.class);
		PreferenceUtil.putString(MyApplication.getContext(), "type", "quick");
		// BaoyangActivityGroup.instance must be non-null here, or the click throws.
		final Window window = BaoyangActivityGroup.instance.getLocalActivityManager()
				.startActivity("BaoyangDoneActivity", baoyangDoneIntent);
		final View view = window.getDecorView();
		BaoyangActivityGroup.instance.pushView(view);
	}
}
