/*
 * Produces the OpenUDID by tallying candidate ids in counts. The tally is seeded from the saved
 * preference or, if none is saved, from a newly generated id. The winner is then saved back, so
 * later calls return the same value.
 */
package com.belrerel.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * OpenUDID：没有IMEI和MAC时用作设备标识。counts记录见到的各个ID及其次数，
 * 取次数最多的一个，没有时新生成一个，并保存到本地。
 */
class OpenUdidManager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	final Map counts = new HashMap();
	private final Context context;

	OpenUdidManager(Context context) {
		this.context = context;
	}

	String getOpenUdid() {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 0);
		countId(pref.getString(PREF_KEY, null));
		if (counts.isEmpty()) {
			countId(generateId());
		}
		// The TreeMap is ordered by ValueComparator over counts, and firstKey is taken as the
		// chosen id; with a single candidate it is simply that id.
		TreeMap sorted = new TreeMap(new ValueComparator(this));
		sorted.putAll(counts);
		String id = (String) sorted.firstKey();
		// commit writes synchronously, so the id is stored before it is returned.
		pref.edit().putString(PREF_KEY, id).commit();
		return id;
	}

	private void countId(String id) {
		// Null or blank ids are not counted.
		if (id != null && !"".equals(id.trim())) {
			Integer n = (Integer) counts.get(id);
			counts.put(id, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
		}
	}

	/**
	 * ANDROID_ID，缺失或为模拟器的固定值时取64位随机数
	 */
	private String generateId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Values shorter than 15 characters are replaced as well.
		if (id == null || "9774d56d682e549c".equals(id) || id.length() < 15) {
			// 64 random bits in hex, at most 16 characters; leading zeros are dropped, so it can
			// be shorter.
			id = new BigInteger(64, new SecureRandom()).toString(16);
		}
		return id;
	}
}
