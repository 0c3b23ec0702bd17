/*
 * Opens the system share chooser with the app's share text.
 */
package com.belrerel.jiangwen.common.util;

import android.content.Context;
import android.content.Intent;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.common.application.MyApplication;

/**
 * Shares the app with friends through the system's share chooser.
 */
public class CoolDownUtil {
	public static void share() {
		Context ctx = MyApplication.getContext();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_text));
		Intent chooser = Intent.createChooser(intent, ctx.getString(R.string.share_title));
		// Because it starts from the application context rather than an activity, the chooser
		// needs a new task; MyApplication must have run onCreate before this is called.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(chooser);
	}
}
