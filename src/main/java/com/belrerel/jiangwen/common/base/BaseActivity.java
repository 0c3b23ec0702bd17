package com.belrerel.jiangwen.common.base;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	/**
	 * Called by each screen at the end of onCreate, once its views and handlers are set up.
	 */
	protected void initBase() {
	}
}
