/*
 * Every finished page load re-runs initJS, while the adLoaded flag lets onAdReceived fire only
 * once per ImmobView, and not at all when there is no ImmobView or listener.
 */
package com.belrerel.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告视图的页面加载：页面加载完后初始化网页中的js，首次展示时通知广告已收到
 */
class WebClient extends WebViewClient {
	final IMWebView webView;

	WebClient(IMWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.logInfo(webView.tag, "onPageFinished() -- the url is:" + url);
		webView.initJS();
		ImmobView immobView = webView.lmmobView;
		if (immobView != null && !immobView.adLoaded) {
			immobView.setAdLoaded(true);
			if (webView.adListener != null) {
				webView.adListener.onAdReceived(immobView);
			}
		}
	}
}
