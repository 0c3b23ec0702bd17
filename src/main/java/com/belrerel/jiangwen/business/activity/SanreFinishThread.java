/*
 * Sends 1911 so SanreHandler stops the circle animation and hides the bar. It waits 1.6 s, then
 * sends 1638 for the final cool state.
 */
package com.belrerel.jiangwen.business.activity;

class SanreFinishThread extends Thread {
	final SanreActivity activity;
	
	SanreFinishThread(SanreActivity sanreActivity) {
		activity = sanreActivity;
	}

	public void run() {
		try {
			activity.handler.sendEmptyMessage(1911);
			Thread.sleep(1600);
			activity.handler.sendEmptyMessage(1638);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
