/*
 * Plain Handler mapping codes to BaoyangQuickActivity updates: 546 adds an item line, 819 places
 * the progress bar, and 1092 reveals the button row. Every message then posts a scroll to the
 * bottom.
 */
package com.belrerel.jiangwen.business.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class QuickBaoyangHandler extends Handler
{
	final BaoyangQuickActivity activity;
	
	QuickBaoyangHandler(BaoyangQuickActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1092:
				activity.buttonLayout.setVisibility(View.VISIBLE);
				break;
			case 819:
				Integer progress = (Integer) msg.obj;
				// With itemCount 3 and 50 in msg.obj, the total is 250. The text then reads
				// 250*100/700 = 35%, on a fixed scale of seven 100-unit items, with integer
				// division truncating.
				int totalProgress = (activity.itemCount - 1) * 100 + progress.intValue();
				activity.progressBar.setProgress(totalProgress);
				activity.progressBar.setProgressText("快速保养中" + 100 * totalProgress / (7 * 100) + "%");
				activity.percentText.setText(String.valueOf(progress) + "%");
				break;
			case 546:
				String text = (String)msg.obj;
				activity.addItem(text);
				break;
			default:
				break;
		}
		activity.scrollView.post(new QuickScrollRunnable(this));
		super.handleMessage(msg);
	}
}
