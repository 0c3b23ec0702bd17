/*
 * Stand-in for the offers-wall SDK's wall screen: a plain screen that says what it is.
 */
package com.belrerel.ym.offers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OffersWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Offers wall (stand-in)");
		setContentView(text);
	}
}
