/*
 * Reads and writes the app settings in the private preferences file "jiangwen"; every write
 * commits before it returns.
 */
package com.belrerel.jiangwen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one preferences file.
 */
public class PreferenceUtil {
	private static final String NAME = "jiangwen";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static Integer getInt(Context ctx, String key, Integer defValue) {
		// defValue must not be null, because it is unboxed before the lookup.
		return Integer.valueOf(prefs(ctx).getInt(key, defValue.intValue()));
	}

	public static void putInt(Context ctx, String key, int value) {
		// commit blocks until the value is written, so a read right after sees it.
		prefs(ctx).edit().putInt(key, value).commit();
	}

	/**
	 * Returns "" for a missing key, never null.
	 */
	public static String getString(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public static void putString(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void remove(Context ctx, String key) {
		prefs(ctx).edit().remove(key).commit();
	}
}
