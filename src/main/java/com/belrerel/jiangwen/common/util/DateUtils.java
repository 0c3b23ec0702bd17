/*
 * Parses and formats dates with a new SimpleDateFormat on each call, so no formatter, which holds
 * state while it works, is shared between callers.
 */
package com.belrerel.jiangwen.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static Date parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
