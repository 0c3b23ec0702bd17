/*
 * Timer tick for SanreActivity that counts ticks up to 61, then sends 2457 on every later tick
 * until cancelled.
 */
package com.belrerel.jiangwen.business.activity;

import java.util.TimerTask;

class SanreTimerTask extends TimerTask {
	final SanreActivity activity;
	
	SanreTimerTask(SanreActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		if (activity.tickCount > 60) {
			activity.handler.sendEmptyMessage(2457);
		} else {
			activity.tickCount++;
		}
	}
}
