/*
 * Chrome client for the in-app browser that keeps its BrowserActivity but ignores page load
 * progress.
 */
package com.belrerel.ad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {
	final BrowserActivity activity;

	BrowserChromeClient(BrowserActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(WebView view, int newProgress) {

	}

}
