package com.belrerel.ad;

import android.view.View;

/**
 * Click listener that passes the activity's url field, read at click time, to its showAlert
 * method.
 */
class ShowAlertClickListener implements View.OnClickListener {
	final BrowserActivity activity;

	ShowAlertClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showAlert(activity.url);
	}
}
