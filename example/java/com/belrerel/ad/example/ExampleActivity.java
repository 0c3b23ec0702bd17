package com.belrerel.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.ad.ImmobAnalytics;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.LMAdListener;

/**
 * The ad SDK's example: an ImmobView under a line that tells what the ad did, and the launch
 * reports of ImmobAnalytics. The ad server's hosts are UrlConfig's (ExampleRun points them at the
 * stand-in).
 */
public class ExampleActivity extends Activity implements LMAdListener {
	/** The ad unit shown here; ImmobAnalytics reports under it too. */
	public static final String AD_UNIT_ID = "example";

	ImmobView adView;
	TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setText("requesting an ad");
		layout.addView(status);
		adView = new ImmobView(this, AD_UNIT_ID);
		adView.setLmAdListener(this);
		layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Math.round(50 * getResources().getDisplayMetrics().density)));
		setContentView(layout);

		// Opens the launch report under the same ad unit that onResume and onPause below report
		// against.
		ImmobAnalytics.onStart(this, AD_UNIT_ID);
		// requestAd ignores repeated calls until a failure or a turn-off clears the view's request
		// flag.
		adView.requestAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImmobAnalytics.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImmobAnalytics.onPause();
	}

	public void onAdReceived(ImmobView view) {
		status.setText("ad received");
	}

	/**
	 * In ImmobView, code is 100019 when the framework download fails and 100020 when the ad unit
	 * is turned off.
	 */
	public void onFailedToReceiveAd(ImmobView view, int code) {
		status.setText("no ad (" + code + ")");
	}

	public void onLeaveApplication(ImmobView view) {
		status.setText("left for the ad");
	}

	public void onPresentScreen(ImmobView view) {
		status.setText("ad on screen");
	}

	public void onDismissScreen(ImmobView view) {
		status.setText("ad screen closed");
	}
}
