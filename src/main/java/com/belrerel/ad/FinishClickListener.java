package com.belrerel.ad;

import android.view.View;

/**
 * Click listener that closes the BrowserActivity it holds by calling finish.
 */
class FinishClickListener implements View.OnClickListener {
	final BrowserActivity activity;

	FinishClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
