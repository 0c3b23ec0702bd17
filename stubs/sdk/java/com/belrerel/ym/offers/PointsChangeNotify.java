/*
 * Stand-in for the offers-wall SDK's balance listener.
 */
package com.belrerel.ym.offers;

public interface PointsChangeNotify {
	void onPointBalanceChange(int pointBalance);
}
