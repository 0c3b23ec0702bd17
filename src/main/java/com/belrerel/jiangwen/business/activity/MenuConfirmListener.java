/*
 * Confirm-button listener for BaoyangMenuActivity. It closes the dialog first, then calls
 * deepBaoyangWithScore when adsEnabled is set, or startDeepActivity otherwise.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.DialogInterface;

class MenuConfirmListener implements DialogInterface.OnClickListener{
	final BaoyangMenuActivity activity;
    
    MenuConfirmListener(BaoyangMenuActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.adsEnabled) {
			activity.deepBaoyangWithScore();
		} else {
			activity.startDeepActivity();
		}
	}
}
