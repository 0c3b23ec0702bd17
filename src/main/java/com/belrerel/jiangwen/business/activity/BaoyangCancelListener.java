/*
 * Dialog button listener for BaoyangActivity; whichever button index arrives, a click only calls
 * CoolDownUtil.share().
 */
package com.belrerel.jiangwen.business.activity;

import android.content.DialogInterface;

import com.belrerel.jiangwen.common.util.CoolDownUtil;

class BaoyangCancelListener implements DialogInterface.OnClickListener {
	final BaoyangActivity activity;

	BaoyangCancelListener(BaoyangActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		CoolDownUtil.share();
	}
}
