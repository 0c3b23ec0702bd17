package com.belrerel.jiangwen.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Handler bound to a screen's context; subclasses handle each message in onMessage.
 */
public abstract class ActivityHandler extends Handler {
	protected final Context context;

	/**
	 * The implicit Handler() binds to the current thread's Looper, so create it on the main
	 * thread.
	 */
	public ActivityHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		onMessage(msg);
	}

	public abstract void onMessage(Message msg);
}
