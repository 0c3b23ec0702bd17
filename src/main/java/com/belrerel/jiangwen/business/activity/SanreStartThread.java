/*
 * Background thread calling runCoolingSteps and then notifyDone; an exception skips notifyDone and
 * is only printed.
 */
package com.belrerel.jiangwen.business.activity;

class SanreStartThread extends Thread {
	final SanreActivity activity;

	SanreStartThread(SanreActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			activity.runCoolingSteps();
			activity.notifyDone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
