/*
 * Stand-in for another vendor's ad-wall screen (an outside ad SDK that can't be had here):
 * a plain screen that says what it is. "a" is the ad unit id the app passes to the score calls.
 */
package com.limei.advert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdwallActivity extends Activity {
	public static String a = "jiangwen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Ad wall (stand-in) " + a);
		setContentView(text);
	}
}
