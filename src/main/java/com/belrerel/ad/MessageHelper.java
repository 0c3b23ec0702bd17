/*
 * Passes download and ad results between threads as android.os.Message objects and builds
 * broadcast action strings. sendMessage puts a result code and a payload into the message Bundle,
 * under a key chosen by the code. It adds the fields of a DownloadInfo when one is given, then
 * posts the message to a Handler. showErrorInfo reads the "error" entry back out on the receiving
 * side. Every action builder joins "cn.lmmob.", the app's package name and a suffix, so sender and
 * receiver in the same app build equal strings for the same id.
 */
package com.belrerel.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class MessageHelper {
	private static String TAG = "MessageUtil";

	public static String showErrorInfo(Context context, Message msg,
			boolean showToast) {

		String showInfo = "";

		// getData creates an empty Bundle when none is attached, so a message without an error
		// yields null here.
		String errorstr = msg.getData().getString("error");
		String exinfo = "";
		// Only a non-blank string starting with "LMError:" is cut, e.g. "LMError:timeout" becomes
		// "timeout". Null, blank or unprefixed text passes through unchanged.
		if (errorstr != null && !"".equals(errorstr.trim())
				&& errorstr.startsWith("LMError:")) {
			// strip the "LMError:" prefix
			exinfo = errorstr.substring(8);
		} else {
			exinfo = errorstr;
		}
		showInfo = exinfo;
		Logger.logWarning(TAG, "showErrorInfo() -- the error is :" + showInfo);

		// The same string is returned whether or not a toast is shown.
		if (showToast) {
			Toast.makeText(context, showInfo, Toast.LENGTH_SHORT).show();
		}
		return showInfo;
	}

	/**
	 * Builds a Message with what set to whichKey and posts it to mHandler. dataObject is stored as
	 * a String.valueOf string, under a key picked by whichKey; a null dataObject adds nothing.
	 */
	public static void sendMessage(int whichKey, Handler mHandler,
			Object dataObject, DownloadInfo data) {

		Message msg = new Message();
		msg.what = whichKey;

		// The listed codes store the text under "error", the key showErrorInfo reads. Unlisted
		// codes reach default, which does the same, so the list and default give equal results.
		switch (whichKey) {
		case -1:
		case 403:
		case 404:
		case 408:
		case 500:
		case 504:
		case 100000:
		case 100001:
		case 100002:
		case 100003:
		case 100005:
		case 100006:
		case 100009:
		case 100010:
		case 100015:
		case 100019:
			if (dataObject != null) {
				msg.getData().putString("error", String.valueOf(dataObject));
			}
			break;
		// 100008 and 100021 use "responseContent", and 100011 uses "packagename", a key apart from
		// "packageName" below. For 100014, "content" is replaced by data.getExtraInfo() when data
		// is non-null, because that put runs later.
		case 100008:
			if (dataObject != null) {
				msg.getData().putString("responseContent",
						String.valueOf(dataObject));
			}
			break;
		case 100011:
			if (dataObject != null) {
				msg.getData().putString("packagename",
						String.valueOf(dataObject));
			}
			break;
		case 100014:
			if (dataObject != null) {
				msg.getData().putString("content",
						String.valueOf(dataObject));
			}
			break;
		case 100021:
			if (dataObject != null) {
				msg.getData().putString("responseContent",
						String.valueOf(dataObject));
			}
			break;
		default:
			if (dataObject != null) {
				String errorInfo = String.valueOf(dataObject);
				msg.getData().putString("error", errorInfo);
			}
			break;
		}

		Logger.logWarning(TAG, "sendMessage() -- the data is:" + data);
		// requestType and requestNum are stored as ints and the other DownloadInfo fields as
		// strings, so one message carries both the outcome and the request behind it.
		if (data != null) {
			Logger.logWarning(TAG,
					"sendMessage() -- the requestType is:"
							+ data.getRequestType() + "; the packageName is:"
							+ data.getPackageName());

			Logger.logWarning(TAG, "sendMessage() -- the requestAction is:"
					+ data.getRequestAction());
			msg.getData().putInt("requestType", data.getRequestType());
			msg.getData().putString("url", data.getDownloadUrl());
			msg.getData().putString("appName", data.getAppName());
			msg.getData().putString("packageName", data.getPackageName());
			msg.getData().putString("requestMethodName", data.getRequestMethod());
			msg.getData().putString("savePath", data.getSaveDir());
			msg.getData().putString("fileName", data.getFileName());
			msg.getData().putString("requestAction", data.getRequestAction());
			msg.getData().putString("content", data.getExtraInfo());
			msg.getData().putString("writecontent", data.getPostBody());
			msg.getData().putInt("requestNum", data.getRetries());
		}

		// Without a handler the message is built and then dropped; the only trace is a Logger
		// call, which does nothing.
		if (mHandler != null) {
			Logger.logWarning(TAG, "sendMessage() ");
			mHandler.sendMessage(msg);
		} else {
			Logger.logWarning(TAG,
					"sendMessage() -- the handler is null ~");
		}
	}

	/**
	 * For package "com.demo" and adId "7" this gives "cn.lmmob.com.demo.adview.resportinstall.7".
	 */
	public static String getResportInstallAction(Context c, String adId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".adview.resportinstall." + adId;
	}

	public static String getTurnOffAction(Context c, String adId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".adview.turnoff." + adId;
	}

	public static String getFrameworkSuccessAction(Context c, String adId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".download.framework.sucess." + adId;
	}

	public static String getFrameworkFailedAction(Context c, String adId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".download.framework.failed." + adId;
	}

	/**
	 * Download actions are keyed by requestId instead of adId. A receiver matches the whole
	 * string, so each suffix must be kept character for character.
	 */
	public static String getDownloadSuccessAction(Context c, String requestId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".download.sucess."
				+ requestId;
	}

	public static String getDownloadFailedAction(Context c, String requestId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".download.faile." + requestId;
	}

	public static String getDownloadQueryServiceFaileAction(Context c, String requestId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".download.queryservice.faile." + requestId;
	}

	public static String getDownloadActionSendAction(Context c, String requestId) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".download.actionsend." + requestId;
	}

	/**
	 * This action has no id, so one string covers every install report of the app.
	 */
	public static String getInstallReportAction(Context c) {
		return "cn.lmmob."
				+ c.getApplicationInfo().packageName
				+ ".install.resport";
	}
}
