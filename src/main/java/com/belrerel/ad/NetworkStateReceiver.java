/*
 * Broadcast receiver that calls notifyNetworkChanged on its NetworkMonitor for each broadcast,
 * without checking the action or reading the intent.
 */
package com.belrerel.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络连接变化时通知NetworkMonitor
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	private NetworkMonitor monitor;

	public NetworkStateReceiver(NetworkMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		monitor.notifyNetworkChanged();
	}
}
