/*
 * Handler bound to the main looper, so ImmobAnalytics can post from worker threads. Code 100035
 * shows the msg text as a short toast, and 100034 repeats a request through
 * ImmobAnalytics.requestServer with the url, adid and reqNum from the data bundle. Other codes are
 * ignored.
 */
package com.belrerel.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * ImmobAnalytics在主线程的Handler：100035显示一条消息，100034重新上报
 */
class MainMessageHandler extends Handler {

	MainMessageHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100035:
			// No toast is shown before appContext is set.
			if (ImmobAnalytics.appContext != null) {
				Toast.makeText(ImmobAnalytics.appContext, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
			}
			break;
		case 100034:
			ImmobAnalytics.requestServer(ImmobAnalytics.appContext, ImmobAnalytics.instance,
					msg.getData().getString("url"), msg.getData().getString("adid"),
					msg.getData().getInt("reqNum"), true);
			break;
		default:
			break;
		}
	}
}
