/*
 * Background thread calling runSteps and then notifyDone; an exception skips the rest and is only
 * printed.
 */
package com.belrerel.jiangwen.business.activity;

class QuickBaoyangThread extends Thread
{
	final BaoyangQuickActivity activity;
	
	QuickBaoyangThread(BaoyangQuickActivity baoyangQuickActivity) {
		activity = baoyangQuickActivity;
	}

	public void run()
	{
		try {
			activity.runSteps();
			activity.notifyDone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
