/*
 * Thin wrappers over Log.d. printLog passes the body through String.valueOf, so a null body logs
 * as "null".
 */
package com.drabetro.reporter.helper;

import android.util.Log;

/**
 * Debug logging under the "reporter" tag.
 */
public class LogUtils {
	private static final String TAG = "reporter";

	public static void printName(String name) {
		Log.d(TAG, "name" + name);
	}

	public static void printLog(String body) {
		Log.d(TAG, String.valueOf(body));
	}
}
