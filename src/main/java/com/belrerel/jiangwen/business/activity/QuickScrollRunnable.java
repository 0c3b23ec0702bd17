/*
 * Runnable posted by QuickBaoyangHandler that scrolls the quick activity's scroll view fully to
 * the bottom.
 */
package com.belrerel.jiangwen.business.activity;

import android.view.View;

class QuickScrollRunnable implements Runnable {
	final QuickBaoyangHandler handler;
	
	QuickScrollRunnable(QuickBaoyangHandler handler) {
		this.handler = handler;
	}
	
	public void run() {
		handler.activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
