/*
 * Drives the in-app browser's toolbar from WebView page events. A page start shows the progress
 * bar under id 105 and hides the image under id 106. A page finish reverses both and picks the
 * images for ids 102 and 103 from the WebView's history. Every link stays inside the same WebView
 * except mailto: and tel: links, which go to IMWebView.startLocal. Views and bitmaps are read from
 * the BrowserActivity given at construction, so that activity must already hold these views when
 * pages load.
 */
package com.belrerel.ad;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

class BrowserWebViewClient extends WebViewClient {
	final BrowserActivity activity;

	BrowserWebViewClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.logInfo(activity.className, "page is download ... the url is:"
				+ url);
		ImageView forwardButton = (ImageView) activity
				.findViewById(102);
		ImageView backButton = (ImageView) activity
				.findViewById(103);

		// 关闭等待进度条
		ProgressBar progressBar = (ProgressBar) activity
				.findViewById(105);
		progressBar.setVisibility(View.INVISIBLE);

		// 设置刷新按钮
		ImageView loadingImageView = (ImageView) activity
				.findViewById(106);
		loadingImageView.setImageBitmap(activity
				.bitmapFromByte(EncodedResources.resourceFive));
		loadingImageView.setVisibility(View.VISIBLE);

		if (view.canGoForward()) {
			forwardButton.setImageBitmap(activity.rotatedForwardBitmap);
		} else {
			forwardButton.setImageBitmap(activity.rotatedBackBitmap);
		}
		if (view.canGoBack()) {
			backButton.setImageBitmap(activity.forwardBitmap);
		} else {
			backButton.setImageBitmap(activity.backBitmap);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.logInfo(activity.className, "start load source ... the url is:"
				+ url);
		super.onPageStarted(view, url, favicon);
		ImageView forwardImageView = (ImageView) activity
				.findViewById(102);

		// On start only id 102 is reset to rotatedBackBitmap; id 103 keeps its image until
		// onPageFinished picks one.
		forwardImageView.setImageBitmap(activity.rotatedBackBitmap);

		// 开启进度等待条
		ProgressBar progressBar = (ProgressBar) activity
				.findViewById(105);
		progressBar.setVisibility(View.VISIBLE);

		ImageView loadingImageView = (ImageView) activity
				.findViewById(106);
		loadingImageView.setImageBitmap(activity
				.bitmapFromByte(EncodedResources.resourceFive));
		loadingImageView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			IMWebView.startLocal(activity, url);
		} else {
			view.loadUrl(url);
		}
		// Returning true means the WebView never navigates on its own; the loadUrl call above
		// supplies the load for ordinary links.
		return true;
	}
}
