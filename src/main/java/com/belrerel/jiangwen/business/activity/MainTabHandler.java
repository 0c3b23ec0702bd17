/*
 * Receives the ad on/off result for MainTabActivity. Code 19 carries an integer that is saved
 * under "adwall_onoff" in preferences and copied into AppConfig.adSwitch; other codes are ignored.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Context;
import android.os.Message;

import com.belrerel.jiangwen.common.base.ActivityHandler;
import com.belrerel.jiangwen.common.config.AppConfig;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

class MainTabHandler extends ActivityHandler {
	final MainTabActivity activity;

	MainTabHandler(MainTabActivity activity, Context cxt) {
		super(cxt);
		this.activity = activity;
	}
	
	 @Override
	 public void onMessage(Message msg)
     {
         switch (msg.what) {
             
             case 19:  
            	 // msg.obj must be an Integer; a null would throw on unboxing.
            	 int limeiControl = (Integer) msg.obj;
            	 PreferenceUtil.putInt(activity.getApplicationContext(), "adwall_onoff", limeiControl);
            	 AppConfig.adSwitch = limeiControl;
            	 break;
         }
     }
}
