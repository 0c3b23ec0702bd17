/*
 * Ad view for one ad unit. requestAd registers a receiver for the unit's framework-success,
 * framework-failed and turn-off broadcasts, then starts two DownloadService requests: the
 * framework zip, saved under the unit's directory, and a query on whether the unit is turned off.
 * Success shows the unpacked index.html in a lazily created IMWebView; failure and turn-off report
 * through the listener and allow another request. adRequested stops repeated requests, turnedOff
 * blocks showing, and the receiver lives until the view leaves its window. adUnitID is static, so
 * the last view constructed sets the unit that every instance and setPropertity use.
 */
package com.belrerel.ad;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrerel.ad.net.DownloadService;
import com.belrerel.ad.util.LMActionHandler;

import java.util.Hashtable;
import java.util.Locale;

/**
 * 广告视图：请求广告位的框架包，并在 IMWebView 中展示其页面
 */
public class ImmobView extends RelativeLayout {

	/**
	 * Static and shared, so constructing a second ImmobView changes the unit of the first as well.
	 */
	public static String adUnitID;

	/** 广告位已关闭时 onFailedToReceiveAd 的错误码 */
	private static final int ERROR_TURNED_OFF = 100020;

	/** 框架包下载失败时 onFailedToReceiveAd 的错误码（同 DownloadReceiver 的框架失败消息） */
	private static final int ERROR_FRAMEWORK = 100019;

	private String tag = getClass().getSimpleName();

	private IMWebView webView;

	private LMAdListener adListener;

	/** 用户数据，如 accountname */
	private Hashtable<String, Object> adInfo;

	private BroadcastReceiver receiver;

	/** 广告类型，2 时 IMWebView.requestNextAd 会重新请求 */
	private int adtype = 1;

	/** 广告是否已展示 */
	boolean adLoaded = false;

	/** 广告是否已请求（请求中或已展示） */
	private boolean adRequested = false;

	/** 广告位是否已关闭 */
	private boolean turnedOff = false;

	private int msgType;

	private long showTime;

	public ImmobView(Context context, String adUnitID) {
		super(context);
		ImmobView.adUnitID = adUnitID;
	}

	/**
	 * fills the extras DownloadService.buildDataFromIntent reads
	 */
	public static void setPropertity(Intent intent, String url, int requestType, String content,
			String method, String requestAction, String savePath, String fileName) {
		intent.putExtra("url", url);
		intent.putExtra("requestType", requestType);
		intent.putExtra("content", content);
		intent.putExtra("requestMethodName", method);
		intent.putExtra("requestAction", requestAction);
		intent.putExtra("savePath", savePath);
		intent.putExtra("fileName", fileName);
		// The ad unit comes from the static field, not from a parameter.
		intent.putExtra("adunitid", adUnitID);
	}

	/**
	 * 请求广告：下载框架包（已下载过时直接展示），并查询广告位是否关闭
	 */
	public void requestAd() {
		Logger.logInfo(tag, "requestAd() -- adR:" + adRequested + "; adUnitID:" + adUnitID);
		// A call while a request is pending or an ad is shown does nothing; onAction and
		// setAdRequested reset the flag.
		if (adRequested) {
			return;
		}
		adRequested = true;
		turnedOff = false;
		Context context = getContext();
		// An empty deviceId is the sign that DeviceInfo has not been filled yet.
		if (DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId)) {
			DeviceInfo.init(context);
		}
		// Registered once per view; onDetachedFromWindow clears it, so a later request registers
		// again.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onAction(intent.getAction());
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(MessageHelper.getFrameworkSuccessAction(context, adUnitID));
			filter.addAction(MessageHelper.getFrameworkFailedAction(context, adUnitID));
			filter.addAction(MessageHelper.getTurnOffAction(context, adUnitID));
			context.registerReceiver(receiver, filter);
		}
		String[] params = { adUnitID };

		Intent fw = new Intent(context, DownloadService.class);
		// Request type 2 with a save path and file name fw.zip; DownloadHandler unzips it into
		// that same directory when it finishes.
		setPropertity(fw, UrlConfig.getFwUrl() + "?" + UrlParamsBuilder.buildParams(params, "requestFrameWork"), 2,
				null, "GET", "requestFrameWork", AdFileUtil.getImmobPath(context, adUnitID), "fw.zip");
		context.startService(fw);

		Intent stat = new Intent(context, DownloadService.class);
		// Type 1 with no save path: the body comes back as responseContent, and DownloadHandler
		// checks its result field.
		setPropertity(stat, UrlConfig.queryStatUrl() + "?" + UrlParamsBuilder.buildParams(params, "requestIsTurnOffAd"), 1,
				null, "GET", "requestIsTurnOffAd", null, null);
		context.startService(stat);

		// 同一广告位的框架包只下载一次（见 DownloadService），已展示过时直接重新展示
		if (webView != null) {
			showAd();
		}
	}

	private void onAction(String action) {
		Context context = getContext();
		Logger.logInfo(tag, "onAction() -- the action is:" + action);
		if (MessageHelper.getFrameworkSuccessAction(context, adUnitID).equals(action)) {
			showAd();
		} else if (MessageHelper.getFrameworkFailedAction(context, adUnitID).equals(action)) {
			// Resetting adRequested lets the app call requestAd again after a failure.
			adRequested = false;
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this, ERROR_FRAMEWORK);
			}
		} else if (MessageHelper.getTurnOffAction(context, adUnitID).equals(action)) {
			turnedOff = true;
			adRequested = false;
			// turnedOff stays true until the next requestAd, so a framework-success broadcast that
			// arrives after the turn-off still shows nothing.
			setVisibility(GONE);
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this, ERROR_TURNED_OFF);
			}
		}
	}

	/**
	 * 在 IMWebView 中展示框架包的首页
	 */
	private void showAd() {
		if (turnedOff) {
			return;
		}
		// The IMWebView is built once and reused for later shows; the current listener goes to it
		// now, and setLmAdListener forwards later changes.
		if (webView == null) {
			webView = new IMWebView(getContext(), adUnitID);
			webView.setLmmobView(this);
			webView.getmgr().setLmmobView(this);
			webView.setLmadListener(adListener);
			addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setVisibility(VISIBLE);
		// 全屏播放页（LMActionHandler）关闭时通知的广告视图
		LMActionHandler.lmWebView = webView;
		LMActionHandler.lmmobView = this;
		LMActionHandler.lmAdListener = adListener;
		String page = "file://" + AdFileUtil.getImmobPath(getContext(), adUnitID) + "index.html";
		Logger.logInfo(tag, "showAd() -- the page is:" + page);
		// The local path and the init-script flag are set before loadUrl, so they are already in
		// place for this load.
		webView.setLocalFilePath(page);
		webView.setInitJSAble(true);
		webView.loadUrl(page);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (receiver != null) {
			// This pairs with the registration in requestAd; nulling the field lets a reattached
			// view register again.
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public int getAdtype() {
		return adtype;
	}

	public void setAdLoaded(boolean adLoaded) {
		this.adLoaded = adLoaded;
	}

	public void setAdRequested(boolean adRequested) {
		this.adRequested = adRequested;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public Hashtable<String, Object> getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(Hashtable<String, Object> adInfo) {
		this.adInfo = adInfo;
	}

	public LMAdListener getLmAdListener() {
		return adListener;
	}

	public void setLmAdListener(LMAdListener adListener) {
		this.adListener = adListener;
		if (webView != null) {
			webView.setLmadListener(adListener);
		}
	}

	/**
	 * 弹出提示框
	 */
	public void showAlert(String msg) {
		String language = Locale.getDefault().getLanguage();
		// Title and button text come from MessageTable by the default locale's language code.
		new AlertDialog.Builder(getContext()).setTitle(MessageTable.getMessage(language, "messagedata_prompt"))
				.setMessage(msg).setPositiveButton(MessageTable.getMessage(language, "messagedata_sure"), null).show();
	}
}
