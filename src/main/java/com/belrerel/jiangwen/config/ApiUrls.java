/*
 * Server endpoints, each built by appending a path to the configured server URL; the update URL
 * also fixes its business code.
 */
package com.belrerel.jiangwen.config;

import com.belrerel.jiangwen.common.config.AdConfig;

public class ApiUrls {
	public static final String baseUrl = AdConfig.serverUrl;
	public static final String checkUpdateUrl = baseUrl + "/api/checkForUpdate.do?busi_code=" + "jiangwen";
	public static final String onOffUrl = baseUrl+"/api/getAdwallOnoff.do";
}
