/*
 * Pairs a NetworkChangeListener with the tag it was added under, so that NetworkMonitor can hand
 * that tag back on each notification.
 */
package com.belrerel.ad;

class ListenerEntry {
	private String tag;
	private NetworkChangeListener listener;
	final NetworkMonitor owner;

	ListenerEntry(NetworkMonitor networkMonitor) {
		owner = networkMonitor;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setListener(NetworkChangeListener listener) {
		this.listener = listener;
	}

	public NetworkChangeListener getListener() {
		return listener;
	}
}
