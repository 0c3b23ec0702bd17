/*
 * Runnable posted by DeepBaoyangHandler that scrolls the activity's scroll view fully to the
 * bottom.
 */
package com.belrerel.jiangwen.business.activity;

import android.view.View;

class DeepScrollRunnable implements Runnable {
	final DeepBaoyangHandler handler;
	
	DeepScrollRunnable(DeepBaoyangHandler handler) {
		this.handler = handler;
	}
	public void run() {
		handler.activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }

}
