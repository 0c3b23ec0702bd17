package com.belrerel.jiangwen.common.config;

import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

public class AppConfig {
	/**
	 * The ad wall switch: 1 on, 0 off. It starts from the value the server last sent, stored as
	 * "adwall_onoff".
	 */
	public static int adSwitch = PreferenceUtil.getInt(MyApplication.getContext(), "adwall_onoff", Integer.valueOf(0));
}
