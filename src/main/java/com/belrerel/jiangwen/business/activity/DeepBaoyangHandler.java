/*
 * Turns numeric message codes into updates of BaoyangDeepActivity's views. A step message (1092)
 * appends a step line and advances the activity's progress counter. Progress messages (1365) use
 * that counter to place the bar. Stage messages (273, 546, 819) restart the rolling animation,
 * swap the image and notice text, and clear the step list. Code 1638 opens BaoyangDoneActivity
 * inside BaoyangActivityGroup. After every message, including unknown codes, a scroll to the
 * bottom is posted.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.base.ActivityHandler;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

class DeepBaoyangHandler extends ActivityHandler {
	final BaoyangDeepActivity activity;

	DeepBaoyangHandler(BaoyangDeepActivity baoyangDeepActivity, Context context) {
		super(context);
		activity = baoyangDeepActivity;
	}
	
	
	@Override
	public void onMessage(Message msg) {  
		String text;
		switch (msg.what) {
		case 1092:
			text = (String) msg.obj;
			activity.addStepView(text);
			// The counter goes up only after the step line is added, so during step n it holds n.
			activity.progress++;
			break;
		case 1365:
			// Each step owns a 100-unit slice of the bar. With counter 3 and msg.obj 40, the bar
			// is set to 2*100+40 = 240, while the label shows only the step-local 40%.
			Integer progress = (Integer) msg.obj;
			activity.progressBar.setProgress((activity.progress - 1) * 100
					+ progress);
			activity.percentText.setText(String.valueOf(progress) + "%");

			break;
		case 819:
			activity.startRollingAnimation();
			activity.deepImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.deep_chip));
			activity.deepImage.invalidate();
			activity.noticeBar.setText("正在进行手机芯片硬件降温");
			// Each hardware stage starts with an empty step list.
			activity.textLayout.removeAllViews();
			break;
		case 546:
			activity.startRollingAnimation();
			activity.deepImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.deep_ram));
			activity.deepImage.invalidate();
			activity.noticeBar.setText("正在进行手机内存硬件降温");
			activity.textLayout.removeAllViews();
			break;
		case 1638:
			final Intent baoyangDoneIntent = new Intent(activity.getApplicationContext(), BaoyangDoneActivity.class);
			// Written before startActivity, so the value is already in preferences when the done
			// activity is started.
			PreferenceUtil.putString(MyApplication.getContext(), "type", "deep");
			// Starts the done screen under the id "BaoyangDoneActivity" and pushes its decor view
			// into the group; BaoyangActivityGroup.instance must already be set.
			final Window window = BaoyangActivityGroup.instance.getLocalActivityManager()
					.startActivity("BaoyangDoneActivity", baoyangDoneIntent);
			final View view = window.getDecorView();
			BaoyangActivityGroup.instance.pushView(view);
			break;
		case 273:
			activity.startRollingAnimation();
			activity.deepImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.deep_cpu));
			activity.deepImage.invalidate();
    		activity.noticeBar.setText("正在进行手机CPU硬件降温");
			activity.textLayout.removeAllViews();
			break;

		default:
			break;
		}
		// Posting defers the scroll to a later turn of the message queue, after the view changes
		// above.
		activity.scrollView.post(new DeepScrollRunnable(this));
	}
}
