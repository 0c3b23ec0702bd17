/*
 * ActivityHandler subclass bound to BaoyangActivity. Its onMessage switch on msg.what has no
 * cases, so every message is ignored.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Context;
import android.os.Message;

import com.belrerel.jiangwen.common.base.ActivityHandler;

class BaoyangMessageHandler extends ActivityHandler {
	final BaoyangActivity activity;

	BaoyangMessageHandler(BaoyangActivity activity, Context cxt) {
		super(cxt);
		this.activity = activity;
	}
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {			
		}
	}  
}
