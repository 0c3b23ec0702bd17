package com.belrerel.ad;

import android.view.View;
import android.webkit.WebView;

/**
 * Click listener that moves the WebView under id 101 of its BrowserActivity one entry forward in
 * history.
 */
class ForwardClickListener implements View.OnClickListener {
	final BrowserActivity activity;

	ForwardClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final WebView webView = (WebView) activity
				.findViewById(101);
		webView.goForward();

	}
}
