/*
 * Stand-in for the offers-wall SDK's points account (an outside ad SDK that can't be had here).
 * The balance starts at 0, as for a user who has earned nothing; only a test's own call to
 * awardPoints adds points. Spending tells the registered listeners the new balance.
 */
package com.belrerel.ym.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
	private static PointsManager instance;
	private int balance;
	private final List<PointsChangeNotify> listeners = new ArrayList<PointsChangeNotify>();

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PointsManager();
		}
		return instance;
	}

	public synchronized int queryPoints() {
		return balance;
	}

	public synchronized boolean spendPoints(int points) {
		if (points <= 0 || points > balance) {
			return false;
		}
		balance -= points;
		notifyListeners();
		return true;
	}

	/** Adds points, as completing an offer would; called by tests only. */
	public synchronized void awardPoints(int points) {
		balance += points;
		notifyListeners();
	}

	public synchronized void registerNotify(PointsChangeNotify notify) {
		if (!listeners.contains(notify)) {
			listeners.add(notify);
		}
	}

	public synchronized void unRegisterNotify(PointsChangeNotify notify) {
		listeners.remove(notify);
	}

	private void notifyListeners() {
		for (PointsChangeNotify notify : new ArrayList<PointsChangeNotify>(listeners)) {
			notify.onPointBalanceChange(balance);
		}
	}
}
