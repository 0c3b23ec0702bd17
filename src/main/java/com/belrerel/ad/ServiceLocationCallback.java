/*
 * Re-asks for the server addresses when the network reports state 1 and ignores any other state.
 * Each call builds a new ServiceLocationRequest carrying the stored context and requestId, so a
 * successful answer continues the same request.
 */
package com.belrerel.ad;

import android.content.Context;

/**
 * 网络恢复时重新请求服务器地址
 */
public class ServiceLocationCallback implements NetworkChangeListener {
	private Context context;
	private String adid;
	private int requestId;

	public ServiceLocationCallback(Context context, String adid, int requestId) {
		this.context = context;
		this.adid = adid;
		this.requestId = requestId;
	}

	@Override
	public void networkChange(int state, String tag) {
		if (state == 1) {
			ServiceLocationRequest request = new ServiceLocationRequest();
			request.setContext(context);
			request.setRequestId(requestId);
			ImmobAnalytics.requestServer(context, request, UrlConfig.getSlUrl(), adid, 0, false);
		}
	}
}
