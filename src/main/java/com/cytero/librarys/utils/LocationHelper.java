/*
 * Keeps one shared helper that asks the location manager for a single fix at administrative-area
 * level and stores the last good result. Callers get the helper from getInstance and call
 * startLocation; the callback saves the fix and then unregisters itself.
 */
package com.cytero.librarys.utils;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 
 * @Description: 地理位置管理
 */
public class LocationHelper implements TencentLocationListener {
	private TencentLocationManager locator;
	private TencentLocationRequest locationRequester;
	
	private TencentLocation lastLocation;
	/**
	 * Null until the first callback that reports success.
	 */
	public TencentLocation getLastLocation(){
		return lastLocation;
	}
	
	private LocationHelper(){
		locationRequester = TencentLocationRequest.create();
		locationRequester.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
	}
	
	private static LocationHelper instance;
	public static LocationHelper getInstance(){
		if(instance == null)
			instance = new LocationHelper();
		return instance;
	}
	
	@Override
	public void onLocationChanged(TencentLocation location, int code, String hint) {
		// Other codes are ignored and updates stay registered, so the helper keeps waiting for a
		// good fix.
		if(code == TencentLocation.ERROR_OK){
			instance.lastLocation = location;
			// Removing updates after the first good fix makes each startLocation call a one-shot
			// request.
			locator.removeUpdates(instance);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		
	}
	
	public void startLocation(Context context){
		try {
			locator = TencentLocationManager.getInstance(context);
			// The shared instance is registered as the listener; any exception is printed and
			// swallowed, and lastLocation is left unchanged.
			locator.requestLocationUpdates(locationRequester, instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
