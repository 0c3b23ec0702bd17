/*
 * Supplies the device location to the web view in two ways. getLocation answers a pull with the
 * last known GPS fix, falling back to the network provider. A LocationFinder pushes updates back
 * through success and fail, each of which injects a fireChangeEvent call into the page. The
 * LocationFinder is created only if fine-location permission was held at construction, and
 * startLocationListener and stopLocationListener do nothing without it. Those two keep a reference
 * count so several callers share one listener, while stopAllListeners resets the count and stops
 * it outright.
 */
package com.belrerel.ad.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.belrerel.ad.IMWebView;
import com.belrerel.ad.LocationFinder;
import com.belrerel.ad.Logger;

/**
 * Wraps LMLocationListener for use in the lmwebview.
 */
public class LMLocationController extends LMController {

	private LocationManager locationManager;
	private LocationFinder locationListener = null;
	/**
	 * Set at the end of the constructor; getLocation returns null while it is false.
	 */
	private boolean serviceReady = false;
	/**
	 * Number of outstanding startLocationListener calls not yet matched by a stop.
	 */
	private int listenerCount;
	final int minTime = 1000;
	private String logTag;
	private boolean locationAllowed = false;

	/**
	 * Constructor.
	 * 
	 * @param lmwebview
	 * @param context
	 */

	public LMLocationController(IMWebView lmwebview, Context context) {
		super(lmwebview, context);
		logTag =getClass().getSimpleName();
		
		locationManager = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
		// Coarse accuracy, low power, cost allowed. With enabledOnly false, getBestProvider may
		// return a provider that is currently disabled.
		Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
		if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED){
		String provider = locationManager.getBestProvider(criteria, false);
		locationListener = new LocationFinder(context, minTime, this,provider);
		Logger.logInfo(logTag, "create LMLocationListener");
		}

		serviceReady = true;            	
	}

	/**
	 * 
	 * @param bAllow
	 */
	public void allowLocationServices(boolean bAllow) {		
		// Only stored here and returned by the getter; nothing in this class consults it.
		locationAllowed = bAllow;		

	}
	public boolean allowLocationServices(){
		return locationAllowed;
	}
	/**
	 * Unable to get a location fix
	 */
	public void fail(){
            Logger.logWarning("LMLocationController_fail", "Location can't be determined");
            // Sends a zero location, so the page gets the same event shape as in success, with
            // lat, lon and acc all 0.
            webView.injectJavaScript("window.immobview.fireChangeEvent({ location: { lat: 0, lon: 0, acc: 0}})");
    }

	/**
	 * Returns the last known GPS or network location, or null if none is available.
	 * 
	 * @return
	 */
	public String getLocation() {
		
		Location lastKnown = null;
		String locationStr = null;
		Logger.logInfo(logTag, "getLocation");
		if (serviceReady) {
			// Without permission the method returns null, the same result as having no fix.
			if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
				Logger.logWarning(logTag, "getLocation -- no permission.....");
			}else{
			
			locationManager.getProviders(true).iterator();
			// GPS is preferred; the network provider is asked only when GPS has no last fix.
			lastKnown = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Logger.logInfo(logTag, "getLocation -- lastKnown:"+lastKnown);
			if (lastKnown == null) {
				lastKnown = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
					
			
			if (lastKnown != null) {
				Logger.logInfo(logTag, "getLocation -- lastKnown is not null");
				locationStr = formatLocation(lastKnown);
			}
			}
		}
		return locationStr;
	}

	private static String formatLocation(Location location) {
		// Unquoted keys, e.g. { lat: 1.5, lon: 2.25, acc: 10.0}.
		return "{ lat: " + location.getLatitude() 
		+ ", lon: " + location.getLongitude() 
		+ ", acc: " + location.getAccuracy() + "}";
	}

	public void startLocationListener() {
		// Only the first start launches the listener; later starts just raise the count.
		if ((listenerCount == 0 )&&locationListener!=null) {
            Logger.logWarning("LMLocationController_start", "LMLocationController_start is right");
			locationListener.start();
		}
		listenerCount++;
	}
	
	public void stopAllListeners() {
		// The count is reset even if stopping fails. An exception such as a null listener is
		// caught and printed.
		listenerCount = 0;
		if(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
		}else{
			try{
				locationListener.stop();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public void stopLocationListener() {
        Logger.logDebug("LMLocationController_stopListener", "LMLocationControll_stopListener is right");
		// Decrements only while positive, so extra stops cannot push the count below 0. The
		// listener stops when the count reaches 0: two starts then two stops stop it on the
		// second.
		if ((listenerCount > 0 )&&(--listenerCount == 0 )&&locationListener!=null) {
			locationListener.stop();
		}
	}

	/**
	 * 
	 * @param location
	 */
	public void success(Location location){

            // Wraps the formatted location in a fireChangeEvent call under the location key.
            String locationStr =
                    "window.immobview.fireChangeEvent({ location: "
                    + formatLocation(location) + "})";
            Logger.logWarning("LMLocationController_success", "LMLocationController_success"+locationStr);
	    webView.injectJavaScript(locationStr);
    }
}
