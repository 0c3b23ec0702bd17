/*
 * Delayed task that calls onDelayedStart on MainActivity, skipped when the activity is already
 * finishing.
 */
package com.belrerel.jiangwen.business.activity;

class MainDelayedRunnable implements Runnable {
	final MainActivity activity;
	
	MainDelayedRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.onDelayedStart();
		}
	}
}
