package com.belrerel.ad;

import android.view.View;
import android.webkit.WebView;

/**
 * Click listener that reloads the current page of the WebView under id 101 in its BrowserActivity.
 */
class ReloadClickListener implements View.OnClickListener {
	final BrowserActivity activity;

	ReloadClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final WebView webView = (WebView) activity
				.findViewById(101);
		webView.reload();

	}
}
