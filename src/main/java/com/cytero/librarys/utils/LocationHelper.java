package com.cytero.librarys.utils;

import android.content.Context;

import com.tencent.a.a.b;
import com.tencent.a.a.c;
import com.tencent.a.a.d;
import com.tencent.a.a.f;

/**
 * 
 * @Description: 地理位置管理
 */
public class LocationHelper implements c {
	private d locator;
	private f locationRequester;
	
	private b lastLocation;
	public b getLastLocation(){
		return lastLocation;
	}
	
	private LocationHelper(){
		locationRequester = f.a();
		locationRequester.a(3);
	}
	
	private static LocationHelper instance;
	public static LocationHelper getInstance(){
		if(instance == null)
			instance = new LocationHelper();
		return instance;
	}
	
	@Override
	public void a(b location, int code, String hint) {
		if(code == 0){
			instance.lastLocation = location;
			locator.a(instance);
		}
	}

	@Override
	public void a(String name, int status, String desc) {
		
	}
	
	/**
	 * Must run before any callback arrives, since the callback dereferences locator.
	 */
	public void startLocation(Context context){
		try {
			// Failures are only printed, so lastLocation simply stays as it was.
			locator = d.a(context);
			locator.a(locationRequester, instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
