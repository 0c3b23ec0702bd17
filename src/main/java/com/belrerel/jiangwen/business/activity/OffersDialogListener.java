/*
 * Dialog button listener for BaoyangActivity that shows the OffersManager offers wall, but only
 * when NetworkUtil reports a network.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.util.NetworkUtil;
import com.belrerel.ym.offers.OffersManager;

class OffersDialogListener implements DialogInterface.OnClickListener {
	final BaoyangActivity activity;

	OffersDialogListener(BaoyangActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getContext()) ) {
			Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			// Returning here leaves the offers wall unopened; the user sees only the toast.
			return;
		}
		OffersManager.getInstance(activity).showOffersWall();
	}
	
}
