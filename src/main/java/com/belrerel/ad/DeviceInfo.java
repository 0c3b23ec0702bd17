/*
 * Collects device facts once into static fields that request code elsewhere reads: screen size in
 * dp, telephony and Wi-Fi identifiers, operator name, system WebView version, sensor flags and a
 * device id. init must run before those fields are read; ImmobView calls it while deviceId is
 * still empty. Each platform query that can throw is wrapped on its own, so a missing permission
 * leaves only the fields of that query unset. The device id is taken from IMEI, then MAC, then
 * OpenUDID, and uidSource records which one was used.
 */
package com.belrerel.ad;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;

/**
 * 设备信息：SDK各处读取的静态字段，由init(ctx)填充
 */
public class DeviceInfo {

	//协议版本
	public static String pv = "1.1";
	public static String sdkVersion = "1.0";

	//唯一标识此设备的字符串，及其来源（1：IMEI，2：MAC，3：OpenUDID）
	public static String uid;
	public static int uidSource = 0;
	public static String deviceId;

	//屏幕密度，宽高（dp），浏览器滑入的距离（px）
	public static float density = 1.0f;
	public static int screenWidth;
	public static int screenHeight;
	public static int slideOffset;

	public static String userAgent;
	public static String mac;
	public static String imei;
	public static String imsi;
	//运营商名称，系统WebView版本
	public static String cel;
	public static String wbv;
	//加速度、气压、光线传感器：有为"1"，无为"0"
	public static String acl;
	public static String prs;
	public static String als;
	public static String phoneBrand = Build.BRAND;
	public static String phoneModels = Build.MODEL;
	public static String phoneOs = "Android";

	public static void init(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		density = dm.density;
		// Pixels divided by density and rounded give dp; 720 px at density 2.0 is 360 dp.
		screenWidth = Math.round(dm.widthPixels / density);
		screenHeight = Math.round(dm.heightPixels / density);
		// slideOffset stays in pixels: the full screen height.
		slideOffset = dm.heightPixels;

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission these calls throw SecurityException; the fields not
		// yet assigned keep their earlier values.
		try {
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
			cel = tm.getNetworkOperatorName();
		} catch (RuntimeException e) {
			Logger.logException(e);
		}
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
		} catch (RuntimeException e) {
			Logger.logException(e);
		}
		try {
			// An unknown package throws NameNotFoundException, and wbv then becomes empty rather
			// than null.
			wbv = ctx.getPackageManager().getPackageInfo("com.android.webview", 0).versionName;
		} catch (Exception e) {
			wbv = "";
		}

		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Each flag is the string "1" or "0", ready to be sent as a parameter.
		acl = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? "1" : "0";
		prs = sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null ? "1" : "0";
		als = sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null ? "1" : "0";

		// Blank values count as absent, so an IMEI of only spaces falls through to the MAC.
		if (imei != null && !"".equals(imei.trim())) {
			uidSource = 1;
		} else if (mac != null && !"".equals(mac.trim())) {
			uidSource = 2;
		} else {
			uidSource = 3;
			// For source 3 the OpenUDID is stored in uid first, because getUid(3) returns uid
			// itself.
			uid = new OpenUdidManager(ctx).getOpenUdid();
		}
		uid = getUid(uidSource);
		// deviceId mirrors uid, and ImmobView tests deviceId to decide whether init has run.
		deviceId = uid;
	}

	/**
	 * 按来源取得设备标识
	 */
	public static String getUid(int source) {
		switch (source) {
		case 1:
			return imei;
		case 2:
			return mac;
		default:
			// Any source other than 1 or 2 returns uid as it stands.
			return uid;
		}
	}

	public static String toBase64(String s) {
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 应用界面的方向：0、90、180或270度
	 */
	public static int getAppOrientation(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// getRotation returns 0 to 3, so a rotation of 1 gives 90 degrees.
		return wm.getDefaultDisplay().getRotation() * 90;
	}

	/**
	 * wap接入点（cmwap、uniwap、3gwap）需要经代理访问网络
	 */
	public static boolean isProxyRequired(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a mobile connection with an APN name can need the proxy; Wi-Fi or no network gives
		// false.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return false;
		}
		// Lowercasing lets an APN such as "CMWAP" match.
		String apn = info.getExtraInfo().toLowerCase();
		return apn.contains("cmwap") || apn.contains("uniwap") || apn.contains("3gwap");
	}
}
