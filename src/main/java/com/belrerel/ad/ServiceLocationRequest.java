/*
 * Is set up through its setters before being passed to ImmobAnalytics.requestServer as the
 * callback of a server-location request.
 */
package com.belrerel.ad;

import android.content.Context;

import org.json.JSONException;

/**
 * 服务器地址（getsl）请求的结果处理：保存新地址，地址有效时按请求的事件继续（requestNewUrl）
 */
public class ServiceLocationRequest implements RequestCallback {
	private String tag = "ServiceLocationRequest";
	private Context context;
	private int requestId;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public void requestFailed(int code, int count, String raw, Object extra, String message) {
		// 网络恢复时由ServiceLocationCallback重新请求
		Logger.logWarning(tag, "requestFailed() -- the code is:" + code + "; url is:" + raw);
	}

	@Override
	public void requestSuccess(Object result, String raw, Object extra) {
		try {
			// A null parse result, or one whose ttlTime is not later than now, is only logged:
			// nothing is saved and the pending request is not resumed.
			ServerUrls urls = JsonParser.parseUrlData(String.valueOf(result));
			if (urls != null && urls.getTtlTime() > System.currentTimeMillis()) {
				ImmobAnalytics.saveLocalUrlData(context, urls);
				// raw, the second callback argument, is passed on unchanged together with the
				// requestId given by setRequestId.
				ImmobAnalytics.requestNewUrl(context, raw, requestId);
			} else {
				Logger.logWarning(tag, "requestSuccess() -- no valid urls in:" + result);
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}
}
