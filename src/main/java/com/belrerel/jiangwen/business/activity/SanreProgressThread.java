/*
 * Sends 1365 to start the circle animation and bar, waits 1.9 s, then sends 2184.
 */
package com.belrerel.jiangwen.business.activity;

class SanreProgressThread extends Thread {
	final SanreActivity activity;
	
	SanreProgressThread(SanreActivity sanreActivity) {
		activity = sanreActivity;
	}

	public void run() {
		try {
			activity.handler.sendEmptyMessage(1365);
			Thread.sleep(1900);
			activity.handler.sendEmptyMessage(2184);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
