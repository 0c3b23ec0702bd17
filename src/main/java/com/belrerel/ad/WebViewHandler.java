/*
 * Routes IMWebView message codes to the view's own methods on the handler's thread. The Bundle is
 * read once, and codes not listed are ignored.
 */
package com.belrerel.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * IMWebView 的消息处理：每个消息码交给 IMWebView 自己的方法
 */
class WebViewHandler extends Handler {
	final IMWebView webView;

	WebViewHandler(IMWebView webView) {
		this.webView = webView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 100014:// 缩放
			webView.doResize(msg);
			break;
		case 100015:// 关闭
			// Close undoes a resize only in RESIZED; every other state, DEFAULT and HIDDEN
			// included, takes the expanded path.
			if (webView.getViewState() == ViewState.RESIZED) {
				webView.closeResized();
			} else {
				webView.closeExpanded();
			}
			break;
		case 100016:// 隐藏
			// Hiding reads its argument from arg1, not from the Bundle.
			webView.doHide(msg.arg1);
			break;
		case 100017:// 显示
			webView.doShow();
			break;
		case 100018:// 放大并打开url
		case 100042:// 放大
			webView.doExpand(data);
			break;
		case 100021:// 播放视频
			webView.getController().mLMPlayerController.playVideo(data.getString(IMWebView.EXPAND_URL),
					data.getString(IMWebView.PLAYER_PROPERTIES));
			break;
		case 100022:// 播放音频
			webView.playAudioImpl(data);
			break;
		case 100023:// 抛出错误
			webView.loadJavascript("window.immobview.fireChangeEvent({ error: { message: '" + data.getString("message")
					+ "', action: '" + data.getString("action") + "' } });");
			break;
		case 100025:// 打开url
			webView.doOpen(data.getString("url"), data.getBoolean("isExternalBroswer"));
			break;
		case 100037:// 是否可滚动
			// The flag is only stored on the view; nothing is redrawn here.
			webView.scrollable = data.getBoolean("scrollable");
			break;
		case 100038:// 注入js
			webView.loadJavascript(data.getString("javascriptStr"));
			break;
		default:
			break;
		}
	}
}
