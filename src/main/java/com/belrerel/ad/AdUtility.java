/*
 * Queries or deducts a user's score for an ad unit over HTTP GET and reports the asynchronous
 * reply to one listener. getScore and reducScore check permissions, store the context and listener
 * in static fields, and add a fresh random serial number to the query string. Each then starts an
 * HttpDownloadTask bound to the shared handler. handleScoreResponse expects a reply of the form
 * "body|||signature", checks the signature against a SHA-1 of the body, and accepts the score only
 * if the body's random number is still pending, removing it when it is. Because the listener is
 * static, each new call replaces the listener for any reply still outstanding.
 */
package com.belrerel.ad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrerel.ad.listener.AdUtilityListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONException;

public class AdUtility {

	private static String tag = "AdUtility";
	private static AdUtilityListener listener = null;
	private static Context context = null;
	/**
	 * Outstanding serial numbers as strings, oldest first, capped at ten by addRandom; contains
	 * and remove match by String.equals.
	 */
	private static ArrayList randomList = new ArrayList();
	/**
	 * One handler is given to every download task, so replies to both request kinds arrive on it.
	 */
	private static Handler handler = new AdMessageHandler();

	/**
	 * Draws SecureRandom values until one is at least 1,000,000,000, so every serial has ten or
	 * more digits. Math.abs(Long.MIN_VALUE) stays negative, and the loop simply draws again. Each
	 * result is recorded as pending before it is returned.
	 */
	private static long generateRandom() {

		Random rand = new SecureRandom();
		long l = 0;
		while (!(l >= 1000000000)) {
			l = Math.abs(rand.nextLong());
		}
		addRandom(String.valueOf(l));

		Logger.logInfo(tag + "random", "random=" + l);
		Logger.logInfo(tag + "randomList", "randomList.size=" + randomList.size());
		return l;

	}

	/**
	 * Checks INTERNET first, then READ_PHONE_STATE, logging and returning false at the first one
	 * not granted.
	 */
	private static boolean checkPermissions(Context context) {
		boolean isOK = true;
		boolean isInternetOK = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		if (!isInternetOK)
		{
			Log.e(tag, "don't have the android.Manifest.permission.INTERNET permission,"
					+ "so can't excute sendRequest method");
			isOK = false;
			return isOK;
		}
		boolean isPhoneStateOK = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		if (!isPhoneStateOK)
		{
			Log.e(tag, "don't have the android.Manifest.permission.READ_PHONE_STATE permission,"
					+ "so can't excute sendRequest method");
			isOK = false;
			return isOK;
		}
		return isOK;
	}

	public static String getPv()
	{
		return DeviceInfo.pv;
	}

	/**
	 * Returns without any listener callback when the context or adUnitID is null or a permission
	 * is missing. Otherwise it records the serial before the request goes out, so a reply can be
	 * matched to it.
	 */
	public static void getScore(String adUnitID, Context context, AdUtilityListener listener,Hashtable<String ,String> userData) {
		if (context == null || adUnitID == null) {
			return;
		}
		if (!checkPermissions(context)) {
			return;
		}
		AdUtility.context = context;
		String serialNum = String.valueOf(generateRandom());

		ImmobAnalytics.setUrl(context);
		Logger.logInfo(tag, "getScore() -- Config.OTHER_REQUEST_URL is:"
				+ UrlConfig.otherRequestUrl);
		Logger.logInfo(tag,
				"getScore() -- Config.REQUEST_QUERY_ADWALL_SCORE is:"
						+ UrlConfig.getScoreUrl());
		AdUtility.listener = listener;
		ImmobView.adUnitID = adUnitID;
		// Device info is filled in lazily, only when the device id is null or empty.
		if (DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId)) {
			DeviceInfo.init(context);
		}
		String accountname = null;
		if (userData != null) {
		    accountname = userData.get("accountname");
		}
		// The order here is ad unit, account name, serial; reducScore uses a different order, so
		// extend each list as it stands. The account name is null when userData is null or has no
		// "accountname" key.
		String[] paramsArray = { adUnitID, accountname, serialNum };
		String relativePath = UrlParamsBuilder.buildParams(paramsArray,
				"requestGetScore");

		StringBuilder urlPath = new StringBuilder(String.valueOf(UrlConfig.getScoreUrl()));
		urlPath.append("?");
		urlPath.append(relativePath);
		String queryFullURL = urlPath.toString();

		Logger.logInfo(tag, "getScore() -- the url is:" + queryFullURL);
		
		// The action string passed here is the same one handleScoreResponse and
		// handleReduceFailure compare against the message's requestAction.
		HttpDownloadTask task = new HttpDownloadTask(handler, queryFullURL,
				1, null, "requestGetScore", 0,
				context, null);
		task.setRequestMethod("GET");
		task.execute();

	}

	public static String getSdkVersion()
	{
		return DeviceInfo.sdkVersion;
	}

	/**
	 * Follows the same gating and setup as getScore; the score is sent first, as a decimal string.
	 */
	public static void reducScore(String adUnitID, Context context,
			AdUtilityListener listener, int score, Hashtable<String ,String> userData) {
		if (context == null || adUnitID == null) {
			return;
		}
		if (!checkPermissions(context)) {
			return;
		}

		AdUtility.context = context;
		String serialNum = String.valueOf(generateRandom());
		ImmobAnalytics.setUrl(context);
		AdUtility.listener = listener;
		ImmobView.adUnitID = adUnitID;
		if (DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId)) {
			DeviceInfo.init(context);
		}
		String accountname = null; 
			if (userData != null) {
			    accountname = userData.get("accountname");
			}

		String[] paramsArray = { String.valueOf(score), accountname , adUnitID,
				serialNum };
		String relativePath = UrlParamsBuilder.buildParams(paramsArray,
				"requestReducScore");

		StringBuilder urlPath = new StringBuilder(String.valueOf(UrlConfig.reduceScoreUrl()));
		urlPath.append("?");
		urlPath.append(relativePath);
		String queryFullURL = urlPath.toString();

		Logger.logInfo(tag, "reducScore() -- the url is:" + queryFullURL);
		HttpDownloadTask task = new HttpDownloadTask(handler, queryFullURL,
				1, null, "requestReducScore", 0,
				context, null);
		task.setRequestMethod("GET");
		task.execute();

	}

    /**
     * Decrypts the signature half and compares it, by exact string equality, with the SHA-1 of the
     * body, so both must use the same text format.
     */
    private static boolean verifySignature(String responseContent,
            String decripted_Signature) {

        String decriptString = AdFileUtil.decrypt(decripted_Signature);

        String encrypt_responseContent = AdFileUtil.sha1(responseContent);

        Logger.logWarning(tag + "_decriptString", "decriptString="
                + decriptString);

        Logger.logWarning(tag + "_shaSignature", "shaSignature="
                + encrypt_responseContent);

        return decriptString.equals(encrypt_responseContent);
    }

	private static String[] splitResponse(String res) {
		// split takes a regex, so each bar is escaped; "a|||b" yields ["a", "b"]. Callers invoke
		// this only after checking that the separator is present.
		String array[] = res.split("\\|\\|\\|");
		Logger.logWarning(tag, "array[0]=" + array[0] + "array[1]=" + array[1]);
		return array;
	}

	/**
	 * Keeps at most ten pending serials: the eleventh request evicts the oldest, and a late reply
	 * to that request then fails the serial check.
	 */
	private static void addRandom(String random) {
		if (randomList.size() >= 10) {
			randomList.remove(0);// remove the oldest one;
		}
		randomList.add(random);
		Logger.logContext(context, "当前随机数个数=" + randomList.size());
	}

	/**
	 * Serials are one-shot: removing a matched serial makes a repeated reply with the same number
	 * fail with 100041 the second time.
	 */
	private static boolean consumeRandom(String l) {
		boolean isRandom = randomList.contains(l);
		if (isRandom) {
			randomList.remove(l);
		}
		Logger.logInfo(tag + "isRandom", "l=" + l);
		Logger.logInfo(tag + "isRandom", "isRandom=" + isRandom);
		Logger.logInfo(tag + "isRandom", "randomList.size=" + randomList.size());
		Logger.logContext(context, "当前随机数个数=" + randomList.size());
		return isRandom;
	}

	/**
	 * Handles failures of either action. The request type stays 0 for an unrecognised action,
	 * nothing is reported when requestAction is null, and msg.what is passed on as the error code.
	 */
	static void handleReduceFailure(Message msg) {
		Logger.logWarning(tag, "onScoreReducFaile()");

		String requestAction = msg.getData().getString("requestAction");
		String messageContent = msg.getData().getString("responseContent");

		Logger.logWarning(tag, "onScoreReducFaile() -- content is:"
				+ messageContent);

		int requestType = 0;
		if (requestAction != null) {

			if ("requestGetScore".equals(requestAction.trim())) {
				requestType = AdUtilityListener.TYPE_QUERYSCORE;
			} else if ("requestReducScore".equals(requestAction.trim())) {
				requestType = AdUtilityListener.TYPE_REDUCSOCRE;
			}
			if (listener != null) {
				listener.onReceiveScoreFailed(requestType, msg.what);
			}
		}
	}

	static void handleScoreResponse(Message msg) {
		Logger.logWarning(tag, "onScroreRecevied()");

		String responseContent = msg.getData().getString("responseContent");

		Logger.logInfo(tag, "onScroreRecevied() -- responseContent is:"
				+ responseContent);
		
		String requestAction = msg.getData().getString("requestAction");
		
		// A null reply or one without the separator is dropped with no callback.
		if (responseContent == null || !responseContent.contains("|||") ) {
			return;
		}
		String[] arr = splitResponse(responseContent);
		String decripted_responseContent = arr[0];

		String decripted_Signature = arr[1];

		// The signature is checked once, before branching, and both branches use the result.
		boolean isVerifySigruture = verifySignature(decripted_responseContent,
				decripted_Signature);

		Logger.logWarning(tag, "decripted_responseContent:"
				+ decripted_responseContent);
		
		Logger.logWarning(tag, "onScroreRecevied() -- requestType:" + requestAction);
		if (requestAction != null && "requestGetScore".equals(requestAction.trim())) {
			if (!isVerifySigruture) {
				if (listener != null) {
					listener.onReceiveScoreFailed(AdUtilityListener.TYPE_QUERYSCORE,
							100036);
					return;
				}
			}
			try {

				// When the status is false, the server's code goes to the listener. When it is
				// true, the random number must be pending (else 100041), and the points are then
				// read with selector 1 for a query.
				boolean isOK = JsonParser.getStatus(decripted_responseContent);

				if (isOK) {
					String randomNumber = JsonParser
							.getRandomNumber(decripted_responseContent);
					boolean isRandom = consumeRandom(randomNumber);
					if (isRandom) {
						int point = JsonParser
								.getPoint(1,
										decripted_responseContent);
						if (listener != null) {
							listener.onReceiveScore(AdUtilityListener.TYPE_QUERYSCORE,
									point);

						}
					} else {
						if (listener != null) {
							listener.onReceiveScoreFailed(
									AdUtilityListener.TYPE_QUERYSCORE,
									100041);
						}

					}
				} else {
					int code = JsonParser.getCode(decripted_responseContent);
					if (listener != null) {
						listener.onReceiveScoreFailed(
								AdUtilityListener.TYPE_QUERYSCORE, code);
					}

				}

			} catch (JSONException e) {
				// On a parse failure, the message field is logged if it can still be read, and
				// fixed code 100027 is reported.
				Logger.logException(e);
				try {
					String msgString = JsonParser.getMsg(
							1,
							decripted_responseContent);
					Logger.logWarning(tag, msgString);

				} catch (JSONException msgParseError) {
					Logger.logException(msgParseError);
				}
				if (listener != null) {
					listener.onReceiveScoreFailed(AdUtilityListener.TYPE_QUERYSCORE,
							100027);

				}

			}

		} else if (requestAction != null && "requestReducScore".equals(requestAction.trim())) {
			// The deduction path mirrors the query path, using TYPE_REDUCSOCRE and point selector
			// 2.
			if (!isVerifySigruture) {
				if (listener != null) {
					listener.onReceiveScoreFailed(AdUtilityListener.TYPE_REDUCSOCRE,
							100036);
					return;
				}
			}
			Logger.logInfo(tag, "responseContent--" + decripted_responseContent);
			try {

				boolean isOK = JsonParser.getStatus(decripted_responseContent);

				if (isOK) {
					String randomNumber = JsonParser
							.getRandomNumber(decripted_responseContent);
					boolean isRandom = consumeRandom(randomNumber);
					if (isRandom) {
						int point = JsonParser
								.getPoint(2,
										decripted_responseContent);
						if (listener != null) {
							listener.onReceiveScore(
									AdUtilityListener.TYPE_REDUCSOCRE, point);

						}
					} else {
						if (listener != null) {
							listener.onReceiveScoreFailed(
									AdUtilityListener.TYPE_REDUCSOCRE,
									100041);
						}

					}
				} else {
					int code = JsonParser.getCode(decripted_responseContent);
					if (listener != null) {
						listener.onReceiveScoreFailed(
								AdUtilityListener.TYPE_REDUCSOCRE, code);
					}

				}

			} catch (JSONException e) {
				Logger.logException(e);
				try {
					String msgString = JsonParser.getMsg(
							2,
							decripted_responseContent);
					Logger.logWarning(tag, msgString);

				} catch (JSONException msgParseError) {
					Logger.logException(msgParseError);
				}
				if (listener != null) {
					listener.onReceiveScoreFailed(AdUtilityListener.TYPE_REDUCSOCRE,
							100027);

				}

			}

		}

	}
}
