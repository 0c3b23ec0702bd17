/*
 * Stand-in for the offers-wall SDK's OffersManager (an outside ad SDK that can't be had here).
 * Launch and exit need no work here; showOffersWall opens the stand-in wall screen,
 * OffersWallActivity.
 */
package com.belrerel.ym.offers;

import android.content.Context;
import android.content.Intent;

public class OffersManager {
	private final Context context;

	private OffersManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	public void showOffersWall() {
		Intent intent = new Intent(context, OffersWallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
