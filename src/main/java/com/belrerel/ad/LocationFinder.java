/*
 * Requests location updates from one named provider and forwards them to an LMLocationController.
 * Each fix goes to success. A failed request, a disabled provider or an out-of-service status goes
 * to fail. Updates keep arriving after a success until stop is called.
 */
package com.belrerel.ad;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.belrerel.ad.controller.LMLocationController;

/**
 * <p>Description: 调用androud  gps模块获得当前经纬度</p>
 */
public class LocationFinder  implements LocationListener{

	private LocationManager locationManager;
	private LMLocationController controller;
	private String provider;
	private String tag = getClass().getSimpleName();
	
	public LocationFinder(Context context,int timeout,LMLocationController controller,String provider) {
		this.controller = controller;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		this.provider = provider;
	}
	
	public void stop() {
		try
		{
			// Passing the same listener object removes the updates that start requested.
			locationManager.removeUpdates(this); 
		}
		catch (IllegalArgumentException iex)
		{
			Logger.logException(iex); 
		}
	}
	
	public void start() {
		Logger.logInfo(tag,"start");
		try
		{
			// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
			// produces.
			locationManager.requestLocationUpdates(provider, 0 , 0, this); 
		}
		catch (IllegalArgumentException iex)
		{
			Logger.logException(iex); 
			controller.fail();
		}
		catch (SecurityException sex)
		{
			Logger.logException(sex);
			controller.fail();
		}
		catch (RuntimeException rex)
		{
			// Catches any other runtime failure; the two narrower catches must come first because
			// both exception types extend RuntimeException.
			Logger.logException(rex);
			controller.fail();
		}
		
	}
	/**
	 * Callback方式
	 */
	@Override
	public void onLocationChanged(Location location) {
		Logger.logInfo(tag,"onLocationChanged");
		
		controller.success(location);
		//callback
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.logInfo(tag,"onProviderDisabled -- provider:"+provider);
		controller.fail();
		//callback
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.logInfo(tag,"onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Logger.logInfo(tag,"onProviderEnabled -- status:"+status);
		if(status == LocationProvider.OUT_OF_SERVICE) {
			//callback
			controller.fail();
		}
	}

}
