package com.belrerel.ad;

import android.content.DialogInterface;

/**
 * Dialog button listener whose click does nothing beyond what the dialog itself does.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	final BrowserActivity activity;

	DismissClickListener(BrowserActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
	}
}
