/*
 * Broadcast receiver that logs the action, then forwards every intent it gets, whatever the
 * action, to the page's LMNetworkController through onNetworkChanged. It takes its controller in
 * the constructor, so it is registered in code by whoever creates it.
 */
package com.belrerel.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrerel.ad.controller.LMNetworkController;

/**
 * 网络变化时通知网页的网络控制器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private LMNetworkController controller;

	public NetworkChangeReceiver(LMNetworkController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("NetworkChangeReceiver", "onReceive() -- the action is:" + intent.getAction());
		controller.onNetworkChanged();
	}
}
