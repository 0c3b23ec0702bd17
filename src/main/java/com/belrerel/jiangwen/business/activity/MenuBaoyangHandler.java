/*
 * ActivityHandler subclass bound to BaoyangMenuActivity. Its onMessage switch has only a default
 * branch, so every message code is accepted and ignored.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Context;
import android.os.Message;

import com.belrerel.jiangwen.common.base.ActivityHandler;

class MenuBaoyangHandler extends ActivityHandler {
	final BaoyangMenuActivity activity;

    MenuBaoyangHandler(BaoyangMenuActivity activity, Context cxt) {
    	super(cxt);
        this.activity = activity;
    }
    
    @Override
	public void onMessage(Message msg) {
        switch (msg.what) {           
          
            default:
                break;
        }
    }  

}
