package com.belrerel.jiangwen.business.activity;

import android.content.Context;
import android.os.Message;

import com.belrerel.jiangwen.common.base.ContextHandler;

/**
 * Bound to BaoyangActivity, but no message code has a case, so every message is ignored.
 */
class BaoyangMessageHandler extends ContextHandler {
	final BaoyangActivity activity;

	BaoyangMessageHandler(BaoyangActivity activity2, Context cxt) {
		super(cxt);
		activity = activity2;
	}
	
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {			
		}
	}  
}
