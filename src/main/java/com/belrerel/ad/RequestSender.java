/*
 * Sends an ad page's requests. A download request becomes an intent for DownloadService. Any other
 * type is a list of GET requests, each run by its own HttpRequestTask with a fresh RequestSender
 * as its callback. Failed requests are stored by requestFailed and resent at the start of the next
 * non-download call.
 */
package com.belrerel.ad;

import android.content.Context;
import android.content.Intent;

import com.belrerel.ad.net.DownloadService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告网页的请求（LMCtrMgr.request）：
 * type 为 "download" 时 locations 是 {"url":"","packagename":"","appname":"","reporturl":""}，交给 DownloadService 下载；
 * 其它类型的 locations 是请求地址的数组 ["url",...]，逐个发送，没有发出的记入 RequestDao，下次请求时补发
 */
public class RequestSender implements RequestCallback {
	private static String tag = "RequestSender";

	private Context context;

	private RequestSender(Context context) {
		this.context = context;
	}

	public static void sendRequest(String type, Context ctx, String locations, IMWebView webView) {
		Logger.logInfo(tag, "sendRequest() -- type:" + type + "; locations:" + locations);
		try {
			if ("download".equals(type)) {
				// A missing url or packagename throws JSONException, which is logged and starts no
				// download; appname falls back to the package name and reporturl to null.
				JSONObject json = new JSONObject(locations);
				String url = json.getString("url");
				String packageName = json.getString("packagename");
				Intent intent = new Intent(ctx, DownloadService.class);
				ImmobView.setPropertity(intent, url, 0, null, "GET", url, UrlConfig.downloadPath, packageName + ".apk");
				intent.putExtra("packageName", packageName);
				intent.putExtra("displayname", json.optString("appname", packageName));
				intent.putExtra("reportUrl", json.optString("reporturl", null));
				ctx.startService(intent);
			} else {
				RequestDao dao = RequestDao.getInstance(ctx);
				// Stored requests go out before the new ones. Each row is deleted before it is
				// sent, so a request that fails again is re-added once by requestFailed instead of
				// piling up.
				List unsent = dao.getAll();
				if (unsent != null) {
					for (int i = 0; i < unsent.size(); i++) {
						String url = (String) unsent.get(i);
						dao.delete(url);
						send(ctx, url);
					}
				}
				// If this JSON is bad, the error is logged after the stored requests have already
				// been resent.
				JSONArray urls = new JSONArray(locations);
				for (int i = 0; i < urls.length(); i++) {
					send(ctx, urls.getString(i));
				}
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	private static void send(Context ctx, String url) {
		HttpRequestTask task = new HttpRequestTask(ctx, url, "GET", new RequestSender(ctx));
		task.start();
	}

	/**
	 * 没有发出的请求记入 RequestDao
	 */
	public void requestFailed(int code, int count, String url, Object content, String extraData) {
		Logger.logWarning(tag, "requestFailed() -- code:" + code + "; url:" + url);
		RequestDao.getInstance(context).add(url);
	}

	public void requestSuccess(Object result, String extraData, Object content) {
		Logger.logInfo(tag, "requestSuccess() -- result:" + result);
	}
}
