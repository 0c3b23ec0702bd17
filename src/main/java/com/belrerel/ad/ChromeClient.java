/*
 * WebChromeClient for an IMWebView; it keeps the view it serves and overrides no callbacks.
 */
package com.belrerel.ad;

import android.webkit.WebChromeClient;

/**
 * 广告视图的 chrome client
 */
class ChromeClient extends WebChromeClient {
	final IMWebView webView;

	ChromeClient(IMWebView webView) {
		this.webView = webView;
	}
}
