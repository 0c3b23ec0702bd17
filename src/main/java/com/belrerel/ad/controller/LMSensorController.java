/*
 * Bridges device motion readings to a web page by injecting JavaScript calls on window.immobview
 * into an IMWebView. The constructor builds a MotionSensorListener, and the start and stop methods
 * pass through to it. The callbacks onTilt, onShake, onHeadingChange and orientationChange cache
 * readings where needed and inject event scripts. Orientation events are injected only between
 * startOrientation and stopOrientation, because appOriChange checks the orientationStarted flag.
 * setShakeProperties parses JSON from the page and hands intensity and interval to the listener.
 */
package com.belrerel.ad.controller;

import android.content.Context;

import com.belrerel.ad.DeviceInfo;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.Logger;
import com.belrerel.ad.MotionSensorListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LMSensorController extends LMController {
	final int updateIntervalMs = 1000;
	private MotionSensorListener sensorHelper;
	/**
	 * orientation holds -1 until the first reading that classifies into a quadrant, so
	 * getOrientation returns -1 before then.
	 */
	private float tiltX = 0, tiltY = 0, tiltZ = 0, orientation = -1;
	private float shakeIntensity = 0, shakeInterval = 0;
	private boolean orientationStarted = false;

	public LMSensorController(IMWebView webView, Context c) {
		super(webView, c);
		sensorHelper = new MotionSensorListener(c, this);
	}

	public void appOriChange() {
		Logger.logInfo(getClass().getSimpleName(),
				"appOriChange() -- sensorOristart:" + orientationStarted);
		if (orientationStarted) {
			Logger.logContext(context, "appOriChange");

			int app = DeviceInfo.getAppOrientation(context);
			String str = "window.immobview.fireChangeEvent( {" + "screenSize: {"
					+ " width: "+DeviceInfo.screenWidth+","
					+" height: "+DeviceInfo.screenHeight
					+" },"
					+" orientation:{decive:"+orientation+",app:" + app
					+ "}} );";

			Logger.logInfo(getClass().getSimpleName(),
					"appOriChange() -- the str is:" + str);

			// 如果上面的JS函数没有定义，这个就会出错
			webView.injectJavaScript(str);
		}
	}

	public float getHeading() {
		Logger.logDebug("LMSensorController",
				"getHeading: " + sensorHelper.getAzimuth());
		return sensorHelper.getAzimuth();
	}

	public int getOrientation() {
		return (int) orientation;
	}

	public String getShakeProperties() {
		return "{\"intensity\":\"" + sensorHelper.getShakeThreshold() + "\",\"interval\":\"" + sensorHelper.getShakeInterval() + "\"}";
	}

	public String getTilt() {
		// Builds a JavaScript object literal with unquoted keys and string values, which is not
		// strict JSON, for splicing into an injected script.
		return "{ x : \"" + tiltX + "\", y : \"" + tiltY + "\", z : \"" + tiltZ
				+ "\"}";
	}

	public void onHeadingChange(float v) {
		String str = "window.immobview.fireChangeEvent({ heading: "
				+ (int) (v * (180 / Math.PI)) + "});";
		webView.injectJavaScript(str);
	}

	public void onShake() {
		Logger.logDebug("LMSensorController",
				"getShakeProperties: "+getShakeProperties());
		String str = "window.immobview.fireShakeEvent()";
		webView.injectJavaScript(str);
	}

	public void onTilt(float x, float y, float z) {
		tiltX = x;
		tiltY = y;
		tiltZ = z;
		String str = "window.immobview.fireChangeEvent({ tilt: " + getTilt() + "})";
		webView.injectJavaScript(str);
	}

	public void orientationChange(float x, float y, float z) {
		int o = (int) orientation;
		// An axis must exceed ±5 while the other stays within ±5; for example x = 9.8, y = 0 gives
		// 90. Diagonal readings such as x = 6, y = 6 match no case and keep the previous value.
		if (y >= -5 && y <= 5 && x > 5) {
			o = 90;
		} else if (x >= -5 && x <= 5 && y > 5) {
			o = 0;
		} else if (y >= -5 && y <= 5 && x < -5) {
			o = 270;
		} else if (x >= -5 && x <= 5 && y < -5) {
			o = 180;
		}
		// Fires only on a real change, and never while the value is still the unknown -1.
		if (orientation != o && o != -1) {
			orientation = o;
			appOriChange();
		}
	}

	public void setShakeProperties(String params) {
		try {
			 // Expects an object with integer intensity and interval keys. A JSONException is only
			 // printed, which leaves the thresholds unchanged.
			 JSONObject jo = (JSONObject)new JSONTokener(params).nextValue();
			 sensorHelper.setShakeThresholds(jo.getInt("intensity"), jo.getInt("interval"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startHeadingListener() {
		sensorHelper.startCompass();
	}

	public void startOrientation() {
		orientationStarted = true;
		sensorHelper.startOrientation();
		Logger.logWarning(getClass().getSimpleName(), "startOrientation");
	}

	public void startShakeListener() {
		sensorHelper.startShake();
	}

	public void startTiltListener() {
		sensorHelper.startTilt();
	}

	public void stopAllListeners() {
		sensorHelper.reset();
	}

	public void stopHeadingListener() {
		sensorHelper.stopCompass();
	}

	public void stopOrientation() {
		Logger.logWarning(getClass().getSimpleName(), "stopOrientation");
		// Once the flag is cleared, appOriChange injects nothing even if orientationChange still
		// runs.
		orientationStarted = false;
		sensorHelper.stopOrientation();
	}

	public void stopShakeListener() {
		sensorHelper.stopShake();
	}

	public void stopTiltListener() {
		sensorHelper.stopTilt();
	}

}
