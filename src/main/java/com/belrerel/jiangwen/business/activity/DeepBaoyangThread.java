/*
 * Background thread calling runCpuRepair and then finishRepair; an exception skips the rest and is
 * only printed.
 */
package com.belrerel.jiangwen.business.activity;

class DeepBaoyangThread extends Thread {
	final BaoyangDeepActivity activity;

	DeepBaoyangThread(BaoyangDeepActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			activity.runCpuRepair();
			activity.finishRepair();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
