/*
 * Builds a URL query string. getKeys picks the parameter names for the action, and buildParams
 * pairs them with the values by position, URL-encoding each one. uid and pv are always appended
 * last.
 */
package com.belrerel.ad;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 按请求类型把参数值组装成查询串，并带上设备标识和协议版本
 */
public class UrlParamsBuilder {

	/**
	 * 各请求类型的参数名，依次对应buildParams的values
	 */
	private static String[] getKeys(String action) {
		if ("requestGetScore".equals(action)) {
			return new String[] { "adunitid", "accountname", "random" };
		} else if ("requestReducScore".equals(action)) {
			return new String[] { "point", "accountname", "adunitid", "random" };
		} else if ("requestIsTurnOffAd".equals(action) || "requestFrameWork".equals(action)) {
			return new String[] { "adunitid" };
		}
		return new String[0];
	}

	/**
	 * 空值的参数不写入
	 */
	public static String buildParams(String[] values, String action) {
		String[] keys = getKeys(action);
		StringBuilder sb = new StringBuilder();
		// Stops at the shorter array. For example, requestGetScore with {"unit1", null, "7"} gives
		// "adunitid=unit1&random=7&uid=…&pv=…", and an unknown action gives only uid and pv.
		for (int i = 0; i < keys.length && i < values.length; i++) {
			if (values[i] != null) {
				sb.append(keys[i]).append("=").append(encode(values[i])).append("&");
			}
		}
		sb.append("uid=").append(encode(DeviceInfo.getUid(DeviceInfo.uidSource)));
		sb.append("&pv=").append(encode(DeviceInfo.pv));
		return sb.toString();
	}

	public static String encode(String s) {
		// A null value encodes to an empty one.
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Without the charset, the raw text is sent as it is.
			return s;
		}
	}
}
