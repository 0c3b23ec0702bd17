/*
 * Lazily created singleton over ServerRequest for market calls; fetchOnOff posts the business code
 * and market key.
 */
package com.belrerel.jiangwen.market;

import com.alibaba.fastjson.JSONObject;
import com.belrerel.jiangwen.config.ApiUrls;
import com.belrerel.jiangwen.network.ServerRequest;
import com.belrerel.jiangwen.common.application.MyApplication;

/**
 * 应用市场API集合
 */
public class MarketApi extends ServerRequest{
	private static MarketApi instance = null;
	public static MarketApi getInstance(){
		if (instance == null) {
			instance = new MarketApi();
		}
		return instance;
	}
	
	/**
	 * 获取开关状态
	 */
	public JSONObject fetchOnOff(String marketKey){
		// An empty, error-marker or unparsable reply becomes an object holding only status 0, so
		// callers always get a non-null object whose status they can test.
		JSONObject object = null;
		String postData = "busi_code=jiangwen&market_key="+marketKey;
		String result = post(MyApplication.getContext(), ApiUrls.onOffUrl, postData);
		if (!isValidResponse(result)) {
			object = new JSONObject();
			object.put("status", 0);
		}else {
			object = JSONObject.parseObject(result);
			
		}
		return object;
	}
	
}
