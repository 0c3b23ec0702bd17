/*
 * Dialog button listener for BaoyangMenuActivity that only dismisses the dialog, whichever button
 * index is reported.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.DialogInterface;

class MenuDismissListener implements DialogInterface.OnClickListener {
	final BaoyangMenuActivity activity;

	MenuDismissListener(BaoyangMenuActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
