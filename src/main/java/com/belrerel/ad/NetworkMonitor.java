/*
 * Watches connectivity broadcasts through a NetworkStateReceiver and tells each registered
 * listener the current network type along with its tag. register and unregister attach and detach
 * the receiver, addListener stores ListenerEntry objects in a Vector, and notifyNetworkChanged
 * runs the check and the callbacks.
 */
package com.belrerel.ad;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Vector;

/**
 * <p>Description:监听手机网络变化的类 </p>
 */
public class NetworkMonitor {
	

	private int networkType;

	private Context context;
	private IntentFilter connectivityFilter;

	private NetworkStateReceiver receiver;

	private Vector listeners = new Vector();
	
	private String tag = getClass().getSimpleName();

	public NetworkMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Reports ConnectivityManager.TYPE_WIFI whenever the active network is connected, whatever its
	 * actual type. It reports 0 when there is no active network, when that network is not
	 * connected, or when the check throws. The result is also kept in networkType.
	 */
	public int checkNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null
						&& info.isConnected()
						&& info.getState() == NetworkInfo.State.CONNECTED) {
					networkType = ConnectivityManager.TYPE_WIFI;
					return networkType;
				}
			}
		} catch (Exception ex) {
			Log.v("error", ex.toString());
		}
		networkType = 0;
		return networkType;
	}
	
	public void addListener(NetworkChangeListener listener,String tag) {
		// Duplicates are found by identity, so adding the same listener again keeps its first tag.
		for(int i = 0; i < listeners.size(); i ++) {
			NetworkChangeListener curr = ((ListenerEntry)listeners.get(i)).getListener();
			if(curr == listener) {
				return;
			}
		}
		
		ListenerEntry entry = new ListenerEntry(this);
		entry.setListener(listener);
		entry.setTag(tag);
		this.listeners.add(entry);
	}
	
	public void register() {
		// Each call creates and registers a new receiver; pair it with unregister.
		receiver = new NetworkStateReceiver(this);
		connectivityFilter = new IntentFilter();
		connectivityFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, connectivityFilter);
	}
	
	public void unregister() {
		if (receiver != null)context.unregisterReceiver(receiver);
		receiver = null;
		connectivityFilter = null;
	}
	
	public void notifyNetworkChanged() {
		Logger.logInfo(tag, "onNetworkChanged() ");
		int networkType = checkNetworkType();
		if (listeners != null) {
			Logger.logInfo(tag,
					"onNetworkChanged() -- the listerners size is:"
							+ listeners.size());
			for (int i = 0; i < listeners.size(); i++) {
				NetworkChangeListener lis = ((ListenerEntry) listeners.get(i))
						.getListener();
				if (lis != null) {
					Logger.logInfo(tag, "onNetworkChanged() -- the lis is:"
							+ lis);
					lis.networkChange(networkType,
							((ListenerEntry) listeners.get(i)).getTag());
				}
			}
			// Once the network is connected, every listener is dropped after being told, so each
			// listener hears of a connection at most once and must be added again for later
			// changes.
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				listeners.clear();
			}
		}
	}

}
