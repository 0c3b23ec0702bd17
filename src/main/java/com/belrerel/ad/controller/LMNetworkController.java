/*
 * Reports the network type to the web view as a short code string and can push it on connectivity
 * changes. gtNetwork checks the active connection first: Wi-Fi gives "3". Otherwise it switches on
 * the telephony network type, where the listed mobile types give "1" and unknown or unlisted types
 * keep "4". Having no active network at all overrides the result to "-1". startNetworkListener
 * registers a NetworkChangeReceiver for connectivity-change broadcasts on its first call and
 * counts later calls, and onNetworkChanged injects the current code into the page.
 */
package com.belrerel.ad.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrerel.ad.IMWebView;
import com.belrerel.ad.Logger;
import com.belrerel.ad.NetworkChangeReceiver;

public class LMNetworkController extends LMController {

	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Number of outstanding startNetworkListener calls not yet matched by a stop.
	 */
	private int listenerCount;
	private IntentFilter intentFilter;

	/**
	 * Constructor.
	 * 
	 * @param lmwebview
	 * @param context
	 */

	public LMNetworkController(IMWebView lmwebview, Context context) {
		super(lmwebview, context);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager =   (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Notifies the web view of the current network type.
	 */
	public void onNetworkChanged(){
		// The code is quoted, so the page receives a string, e.g. network: '3'.
		String str = "window.immobview.fireChangeEvent({ network: '"+gtNetwork()+"'});";
		Log.d("LMNetworkController_script",str);
		webView.injectJavaScript(str);
	}
	public String gtNetwork(){

		// Kept when the telephony type falls through the switch without a match.
		String networkType="4";
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null &&networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		    networkType = "3";
            Logger.logWarning("CheckNetworkType", "CheckNetworkType_networkType="+networkType);
		} else {
           int mAPNType=telephonyManager.getNetworkType();
           Logger.logWarning("LMNetworkController", "LMNetworkController_type="+mAPNType);
            switch (mAPNType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            networkType  = "4";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
        	networkType = "1"; 
                break;
            }
            // Checked after the switch, so a missing active network gives "-1" whatever the
            // telephony type.
            if(networkInfo == null)
            networkType = "-1";
            
    
        }
		return networkType;
		
	}


	public String getNetWorkType(){
		return null;

	}
	/**
	 * Uses managers from the given context, not the fields. Returns false when there is no active
	 * network or background data is off. Wi-Fi reports its own connected state, mobile counts only
	 * on UMTS while not roaming, and every other case is false.
	 */
	public boolean isConnected(Context con) {
		ConnectivityManager connectivity = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephony = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);

		boolean isConnected = false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !connectivity.getBackgroundDataSetting())
			return isConnected;

		int netType = info.getType();
		int netSubtype = info.getSubtype();
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return info.isConnected();
        
		} else if (netType == ConnectivityManager.TYPE_MOBILE
				&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
				&& !telephony.isNetworkRoaming()) {
			isConnected = info.isConnected();
		}

		return isConnected;
	}

	public void startNetworkListener() {
		// Registers on the first call only; the receiver gets this controller so it can call back.
		if (listenerCount == 0) {
			
			networkReceiver=new NetworkChangeReceiver
					(this);
			intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			context.registerReceiver(networkReceiver, intentFilter);
		}
		listenerCount++;
	}

	public void stopAllListeners(){
		listenerCount = 0;
		try{
			// The receiver is unregistered without being nulled, so a second call tries again. The
			// IllegalArgumentException thrown for an unregistered receiver is caught and logged.
			if(networkReceiver!=null)
				context.unregisterReceiver(networkReceiver);
		}catch(Exception ex){
			ex.printStackTrace();

			Logger.logDebug("lNetworkBrocastReceiver", "lNetworkBrocastReceiver_stopAllListeners="+ex.getMessage().toString());
		}
	}

	public void stopNetworkListener() {
		// Decrements only while positive, and unregisters only when the count reaches 0.
		if (listenerCount > 0 && --listenerCount == 0) {
			if(networkReceiver!=null)
			     context.unregisterReceiver(networkReceiver);
			// Nulled so the next first start creates and registers a fresh receiver and filter.
			networkReceiver = null;
			intentFilter = null;
		}
	}
}
