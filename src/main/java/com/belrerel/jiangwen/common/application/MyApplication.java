package com.belrerel.jiangwen.common.application;

import android.app.Application;
import android.content.Context;

/**
 * The application; hands its context to the classes that have none of their own.
 */
public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		// Null until onCreate has run, so statics that read it earlier, such as AppConfig, get
		// null.
		return context;
	}
}
