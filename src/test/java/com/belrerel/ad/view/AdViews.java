/*
 * Places an ImmobView in a LinearLayout at full width and 100 px height, makes that layout the
 * Activity's content, and records each listener callback as a short string in the caller's list,
 * in the order the callbacks arrive.
 */
package com.belrerel.ad.view;

import android.app.Activity;
import android.widget.LinearLayout;

import com.belrerel.ad.ImmobView;
import com.belrerel.ad.LMAdListener;

import java.util.List;

/** Places an ad view in a screen, as an app does, and records what its listener hears. */
final class AdViews {
	/**
	 * Only static use; no instances.
	 */
	private AdViews() {
	}

	static ImmobView place(Activity activity, String adUnitId, List<String> events) {
		LinearLayout layout = new LinearLayout(activity);
		ImmobView adView = new ImmobView(activity, adUnitId);
		layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
		activity.setContentView(layout);
		adView.setLmAdListener(new LMAdListener() {
			public void onAdReceived(ImmobView view) { events.add("received"); }
			public void onFailedToReceiveAd(ImmobView view, int code) { events.add("failed " + code); }
			public void onLeaveApplication(ImmobView view) { events.add("leave"); }
			public void onPresentScreen(ImmobView view) { events.add("present"); }
			// A dismiss from any view other than the placed one also records that view, so it
			// shows up in assertions.
			public void onDismissScreen(ImmobView view) { events.add(view == adView ? "dismiss" : "dismiss " + view); }
		});
		return adView;
	}
}
