/*
 * Gives the page read-only device and SDK facts. The user agent, SDK version and ad unit id come
 * from static fields shared by every view. The rest come from the platform at call time, for
 * example a time-zone ID such as "Asia/Shanghai".
 */
package com.belrerel.ad.controller;

import android.content.Context;
import android.os.Build;

import com.belrerel.ad.DeviceInfo;
import com.belrerel.ad.ImmobView;

import java.util.TimeZone;

/**
 * SDK信息，包括UA和TimeZone等，供网页通过 LMSDKControllerBridge 读取
 */
public class LMSDKController {
	private Context context;
	private ImmobView immobView;

	public LMSDKController(Context context) {
		this.context = context;
	}

	public String getUA() {
		return DeviceInfo.userAgent;
	}

	public String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getADUnitID() {
		return ImmobView.adUnitID;
	}

	public String getSDKVersion() {
		return DeviceInfo.sdkVersion;
	}

	public void setLmmobView(ImmobView immobView) {
		this.immobView = immobView;
	}
}
