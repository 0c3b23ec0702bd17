/*
 * Thread that sends one HTTP request, built from the constructor and setters, and reports once
 * through RequestCallback. The setters must be called before start, since run reads content,
 * extraData and requestId. Non-empty content goes out as a UTF-8 form body, and a 2xx response
 * body is read whole and passed on.
 */
package com.belrerel.ad;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 在线程中向服务器发送一次请求，通过RequestCallback报告结果：
 * 成功时requestSuccess(应答内容, extraData, 请求内容)，
 * 失败时requestFailed(错误码, 请求序号, 请求地址, 请求内容, extraData)。
 * 错误码为HTTP状态码，连接出错为-1，超时为504。
 */
public class HttpRequestTask extends Thread {
	private String tag = "HttpRequestTask";

	private String url;
	private String method;
	private RequestCallback callback;
	private String content;
	private String extraData;
	private int requestId;

	/**
	 * ctx is not kept.
	 */
	public HttpRequestTask(Context ctx, String url, String method, RequestCallback callback) {
		this.url = url;
		this.method = method;
		this.callback = callback;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * Maps a code to a Chinese message for the user; 408 and 504 share the timeout text, and
	 * unlisted codes include the number.
	 */
	public static String getErrorMessage(int code) {
		switch (code) {
		case -1:
			return "连接服务器失败";
		case 403:
			return "请求被服务器禁止";
		case 404:
			return "访问路径出错";
		case 408:
		case 504:
			return "网络连接超时";
		case 500:
			return "服务器出错";
		default:
			return "未知错误，错误码：" + code;
		}
	}

	@Override
	public void run() {
		int code;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connect and read; either one expiring raises
			// SocketTimeoutException, which is reported as 504.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			// Null or empty content sends no body, so a plain GET opens no output stream.
			if (content != null && !"".equals(content)) {
				byte[] b = content.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(b);
				out.close();
			}
			code = conn.getResponseCode();
			// Only 2xx counts as success; 3xx, 4xx and 5xx skip the body and reach requestFailed
			// with the status itself.
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				conn.disconnect();
				Logger.logInfo(tag, "run() -- success, url is:" + url);
				callback.requestSuccess(buf.toString("UTF-8"), extraData, content);
				// Returning here keeps the success path from also reaching requestFailed below.
				return;
			}
			conn.disconnect();
		} catch (SocketTimeoutException e) {
			Logger.logException(e);
			code = 504;
		} catch (IOException e) {
			Logger.logException(e);
			code = -1;
		}
		Logger.logWarning(tag, "run() -- failed, code is:" + code + "; url is:" + url);
		callback.requestFailed(code, requestId, url, content, extraData);
	}
}
