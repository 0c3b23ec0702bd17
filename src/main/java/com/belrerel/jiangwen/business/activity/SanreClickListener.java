/*
 * Button listener for SanreActivity. While running is true, it resets progress to 0 and starts the
 * cooling thread; otherwise it calls CoolDownUtil.share().
 */
package com.belrerel.jiangwen.business.activity;

import android.view.View;

import com.belrerel.jiangwen.common.util.CoolDownUtil;

class SanreClickListener implements View.OnClickListener {
	final SanreActivity activity;

	SanreClickListener(SanreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.running) {//未降温
			activity.progress = 0;
			activity.startCoolingThread();
		} else {//已降温
			CoolDownUtil.share();
		}
	}
}
