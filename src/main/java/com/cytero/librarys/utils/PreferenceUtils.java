/*
 * Wraps one private SharedPreferences file as a shared object for string values. getInstance
 * builds and opens it once using the first caller's context, and release drops both the shared
 * object and its store.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	private static PreferenceUtils instance;
	private Context context;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor;
	
	public PreferenceUtils(Context context){
		this.context = context;
	}
	
	/**
	 * Once the object exists, later calls ignore their context argument.
	 */
	public static PreferenceUtils getInstance(Context context) {
		if (null == instance) {
			instance = new PreferenceUtils(context);
			// init opens the store; an object made only with the public constructor has no store.
			instance.init();
		}else
		{
			return instance;
		}
		return instance;
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		preferences = context.getSharedPreferences(
				"default_sharedpreferences", Context.MODE_PRIVATE);
	}
	
	public void release(){
		// Afterwards this old object's puts do nothing and its gets return null; the next
		// getInstance builds a new one.
		instance = null;
		preferences = null;
	}
	
	public void putString(String key, String value) {
		if(preferences != null){
			editor = preferences.edit();
			editor.putString(key, value);
			// commit writes synchronously, returning only once the value is saved.
			editor.commit();
		}
	}

	public String getString(String key, String defValue) {
		String value = null;
		if(preferences != null){
			// Gives defValue for a missing key, but null when no store is open.
			value = preferences.getString(key, defValue);
		}
		return value;
	}
	
	@Override
	protected void finalize()
	    throws Throwable
    {
	        // Only this object's own reference goes; a newer singleton is left alone.
	        preferences = null;
	        super.finalize();
	        return;
    }
}
