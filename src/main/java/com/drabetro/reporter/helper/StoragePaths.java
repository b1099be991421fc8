package com.drabetro.reporter.helper;

import android.os.Environment;

/**
 * The directory names end in '/' so a file name can be appended directly.
 */
public class StoragePaths {
	/**
	 * SDCard root path
	 */
	public static String storageRoot = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Image directory
	 */
	public static String imageDir = "Image/";
	/**
	 * Audio directory
	 */
	public static String audioDir = "Audio/";
	/**
	 * Crash log directory
	 */
	public static String crashDir = "crash/";
	/**
	 * Database name
	 */
	public static String databaseName = "ZYXW.db";
}
