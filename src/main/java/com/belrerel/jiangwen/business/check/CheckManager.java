/*
 * Keeps one lazily created instance that forwards the last-record accessors to NoticeService and
 * asks the server for the ad wall on/off switch. sendOnOffMessage makes the request on the calling
 * thread and reports the result through the given handler.
 */
package com.belrerel.jiangwen.business.check;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.belrerel.jiangwen.market.MarketApi;
import com.belrerel.jiangwen.business.service.NoticeService;
import com.belrerel.jiangwen.business.status.InfoBean;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.util.NetworkUtil;

public class CheckManager {

	private static CheckManager instance = null;

	public static CheckManager getInstance() {
		if (null == instance) {
			instance = new CheckManager();
		}
		return instance;
	}

	private NoticeService service = NoticeService.getInstance();
	private MarketApi marketApi = MarketApi.getInstance();

	public void setLastRecord(InfoBean record) {
		service.setLastRecord(record);
	}

	public InfoBean getLastRecord() {
		return service.getLastRecord();
	}

	public void sendOnOffMessage(Handler handler, String marketKey) {
		Message msg = new Message();
		// 19 means success; it becomes -1 when there is no network or when the reply's status is
		// not 1. Example: status 1 with onoff 0 gives what 19 and obj 0.
		msg.what = 19;
		if (NetworkUtil.isNetworkAvailable(MyApplication.getContext())) {
			JSONObject jsonObject = marketApi.fetchOnOff(marketKey);
			if (jsonObject.getInteger("status").intValue() != 1) {
				msg.what = -1;
			}
			msg.obj = jsonObject.getInteger("onoff");
		}else {
			msg.what = -1;
		}
		handler.sendMessage(msg);
	}

}
