package com.belrerel.jiangwen.common.config;

public class AdConfig {
	/** The offers wall's application id and secret. */
	public static String appId = "";
	public static String appSecret = "";
	/** The market this build is published in, sent to the server with the switch request. */
	public static String switchKey = "default";
	/** The app's server; the system property "jiangwen.serverUrl" points it elsewhere. */
	public static String serverUrl = System.getProperty("jiangwen.serverUrl", "http://127.0.0.1:18080");
}
