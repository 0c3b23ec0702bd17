/*
 * Background thread that asks the activity's switchLoader to send the on/off message for
 * AdConfig.switchKey to the given handler.
 */
package com.belrerel.jiangwen.business.activity;

import android.os.Handler;

import com.belrerel.jiangwen.common.config.AdConfig;

class MainTabLoaderThread extends Thread {
	private final Handler handler;
	final MainTabActivity activity;
	
	MainTabLoaderThread(MainTabActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
    @Override
    public void run()
    {
    	activity.switchLoader.sendOnOffMessage(handler, AdConfig.switchKey);
    }
}
