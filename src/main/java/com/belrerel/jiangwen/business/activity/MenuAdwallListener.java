/*
 * Dialog button listener for BaoyangMenuActivity that opens AdwallActivity through an explicit
 * intent. When NetworkUtil reports no network, it first shows a short network-unavailable toast,
 * and the launch follows in either case.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.util.NetworkUtil;
import com.limei.advert.AdwallActivity;

class MenuAdwallListener implements DialogInterface.OnClickListener {
	final BaoyangMenuActivity activity;
	MenuAdwallListener(BaoyangMenuActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getContext()) ) {
			Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}
		
		// The menu activity is both the starting context and the caller of startActivity.
		Intent i = new Intent();
		i.setClass(activity, AdwallActivity.class);
		activity.startActivity(i);
	}
}
