/*
 * Receives the network type that NetworkMonitor found, along with the tag given when the listener
 * was added.
 */
package com.belrerel.ad;

/**
 * <p>Description: 网络联结改变接口实现</p>
 */

public interface NetworkChangeListener {

	void networkChange(int state,String tag);
}
