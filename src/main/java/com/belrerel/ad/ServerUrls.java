/*
 * Holds the server addresses parsed from a location answer, with no setters.
 * ServiceLocationRequest saves them only while ttlTime, an absolute time in milliseconds, is later
 * than now, so the empty constructor's ttlTime of 0 never counts as valid.
 */
package com.belrerel.ad;

/**
 * 广告服务器的各地址（框架、接口、统计、广告主回调）及其有效期（绝对时间，毫秒）
 */
public class ServerUrls {
	private String fwUrl;
	private String apiUrl;
	private String statUrl;
	private String advtUrl;
	private long ttlTime;

	public ServerUrls() {
	}

	public ServerUrls(String fwUrl, String apiUrl, String statUrl, String advtUrl, long ttlTime) {
		this.fwUrl = fwUrl;
		this.apiUrl = apiUrl;
		this.statUrl = statUrl;
		this.advtUrl = advtUrl;
		this.ttlTime = ttlTime;
	}

	public String getFwUrl() {
		return fwUrl;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getStatUrl() {
		return statUrl;
	}

	public String getAdvtUrl() {
		return advtUrl;
	}

	public long getTtlTime() {
		return ttlTime;
	}
}
