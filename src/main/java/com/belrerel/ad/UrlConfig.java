/*
 * Static hosts, paths and URL builders shared by the package. Each builder joins a host field with
 * a fixed path when called, so reassigning a host changes every URL built afterward; e.g.
 * getScoreUrl() gives apiHost + "/score/getscore".
 */
package com.belrerel.ad;

public class UrlConfig {
	public static String fwHost = "http://fw.adserver.example";
	public static String apiHost = "http://api.adserver.example";
	public static String adServingHost = "http://adserving.adserver.example";
	/**
	 * Holds the same value as apiHost, but as a separate field either can change alone.
	 */
	public static String callbackHost = "http://api.adserver.example";
	/**
	 * Starts as null.
	 */
	public static String otherRequestUrl;
	
	public static String emptyText = "";
	public static String dataRootPath = "/data/data/";
	public static String lmmobDirName = "/lmmob/";
	public static String lmmobFilesPath = "/lmmob/files/";
	public static String sdcardRootPath = "/sdcard/lmmob/";
	/**
	 * Computed once when the class is initialized, so later changes to sdcardRootPath do not move
	 * it.
	 */
	public static String downloadPath = sdcardRootPath + "download/";
	
	public static String getFwUrl() {
		return UrlConfig.fwHost+"/getfw";
	}
	
	public static String addScoreUrl() {
		return UrlConfig.fwHost + "/score/addscore";
	}
	
	public static String queryStatUrl() {
		return UrlConfig.adServingHost + "/querystat";
	}
	
	public static String getScoreUrl() {
		return UrlConfig.apiHost + "/score/getscore";
	}
	
	public static String reduceScoreUrl() {
		return UrlConfig.apiHost + "/score/reducescore";
	}
	
	public static String callbackAdScoreUrl() {
		return UrlConfig.callbackHost + "/callbackadscore";
	}
	
	public static String getSlUrl() {
		return UrlConfig.fwHost + "/getsl";
	}
}
