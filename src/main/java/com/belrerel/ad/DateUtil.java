/*
 * Date arithmetic helper: daysAgo steps the calendar back by whole days and keeps the time of day.
 */
package com.belrerel.ad;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 当前时刻之前days天的时刻
	 */
	public static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		// A negative days value moves the date forward instead.
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}
}
