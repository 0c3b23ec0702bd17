/*
 * Static readers for single fields of the server's JSON answers; each call parses the string anew,
 * and a missing key or malformed text throws JSONException to the caller. parseUrlData turns a
 * service-address answer into ServerUrls, and mergeMapIntoJson adds map entries into a nested
 * object.
 */
package com.belrerel.ad;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * 解析广告服务器的JSON应答。
 * 积分应答：{"status":1,"random":"请求的随机数","score":余额[,"reduce":扣除的积分]}，
 * 失败时{"status":0,"code":错误码,"msg":"..."}；
 * 上报等应答：{"result":1,"msg":"..."}；
 * 服务地址（getsl应答和conf.data）：{"server":{"fw":"","api":"","stat":"","advt":""},"ttl":到期时刻毫秒}
 */
public class JsonParser {

	public static boolean getStatus(String json) throws JSONException {
		// Only 1 means success; 0 or any other number gives false.
		return new JSONObject(json).getInt("status") == 1;
	}

	public static String getRandomNumber(String json) throws JSONException {
		return new JSONObject(json).getString("random");
	}

	/**
	 * @param type 1：查询积分，取余额；2：减少积分，取扣除的积分
	 */
	public static int getPoint(int type, String json) throws JSONException {
		// Type 2 reads reduce; any other type reads score.
		return new JSONObject(json).getInt(type == 2 ? "reduce" : "score");
	}

	public static int getCode(String json) throws JSONException {
		return new JSONObject(json).getInt("code");
	}

	/**
	 * type is not used; the same msg field is read for every kind of answer.
	 */
	public static String getMsg(int type, String json) throws JSONException {
		return new JSONObject(json).getString("msg");
	}

	public static int getResult(String json) throws JSONException {
		return new JSONObject(json).getInt("result");
	}

	/**
	 * @return 内容为空时返回null
	 */
	public static ServerUrls parseUrlData(String json) throws JSONException {
		// Null or blank input gives null instead of throwing, so callers can treat an absent
		// answer as no data.
		if (json == null || "".equals(json.trim())) {
			return null;
		}
		JSONObject obj = new JSONObject(json);
		JSONObject server = obj.getJSONObject("server");
		// All four addresses and ttl are required; any one missing throws.
		return new ServerUrls(server.getString("fw"), server.getString("api"),
				server.getString("stat"), server.getString("advt"), obj.getLong("ttl"));
	}

	/**
	 * 把map的各项写入json中名为key的对象（没有时新建）
	 */
	public static JSONObject mergeMapIntoJson(String json, String key, Map map) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// optJSONObject gives null when the key is absent or not an object; either way a fresh
		// object is used, so a non-object value is replaced.
		JSONObject inner = obj.optJSONObject(key);
		if (inner == null) {
			inner = new JSONObject();
		}
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			// Keys go through String.valueOf, so an Integer key 5 becomes "5"; keys already in the
			// object are overwritten.
			inner.put(String.valueOf(e.getKey()), e.getValue());
		}
		obj.put(key, inner);
		return obj;
	}
}
