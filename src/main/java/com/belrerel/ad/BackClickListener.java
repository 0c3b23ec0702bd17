/*
 * Click handler for a back button in BrowserActivity: it steps the WebView found by view id 101
 * one page back in its history.
 */
package com.belrerel.ad;

import android.view.View;
import android.webkit.WebView;

class BackClickListener implements View.OnClickListener {
	final BrowserActivity activity;

	BackClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final WebView webView = (WebView) activity
				.findViewById(101);
		webView.goBack();

	}
}
