/*
 * Gesture listener for an IMWebView: onScroll returns true, marking the scroll handled, exactly
 * when the view's scrollable flag is false.
 */
package com.belrerel.ad;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 广告视图的手势监听：视图不可滚动时吞掉滚动手势
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final IMWebView webView;

	GestureListener(IMWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return !webView.scrollable;
	}
}
