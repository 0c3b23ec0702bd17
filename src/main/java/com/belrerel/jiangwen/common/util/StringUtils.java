/*
 * Null-aware string checks: isEmpty treats null as empty, and isEqual treats two nulls as equal.
 */
package com.belrerel.jiangwen.common.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
