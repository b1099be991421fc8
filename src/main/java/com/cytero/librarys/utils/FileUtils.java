/*
 * Sets up the app's storage folders under a root path that falls back to the internal files folder
 * when external storage is not mounted. It also offers small helpers to create folders, delete
 * single files and format byte counts. initDirs must run before other code reads rootPath, since
 * it may replace that value.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.os.Environment;

import com.drabetro.reporter.StorageConfig;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * Read once at class load; initDirs swaps in the internal files path when external storage is
	 * not mounted.
	 */
	public static String rootPath = Environment.getExternalStorageDirectory().getPath();
	public static String imageDir = "Image/";
	public static String audioDir = "Audio/";
	public static String crashDir = "crash/";
	public static String dbFileName = "ZYXW.db";

	/**
	 * 创建路径
	 */
	public static void createDir(String path)
	{
		// mkdirs also creates any missing parent folders, and its boolean result is not checked.
		File tempFile = new File(path);
		if(!tempFile.exists())
			tempFile.mkdirs();
	}
	
	public static void initDirs(Context context)
	{
		// The root switch has to happen before the folders below are joined to rootPath.
		if(!FileUtils.isSdCardMounted())
		{
			FileUtils.rootPath = context.getFilesDir().getPath();
		}
		
		FileUtils.createDir(FileUtils.rootPath+ StorageConfig.contextPath);
		
		//初始API目录
		FileUtils.createDir(StorageConfig.reportImageDirPath);
		
		//初始上传缓存目录
		FileUtils.createDir(StorageConfig.reportAudioDirPath);
		
		//初始化错误记录目录
		FileUtils.createDir(FileUtils.rootPath+ StorageConfig.contextPath+FileUtils.crashDir);
	}
	
	public static boolean isSdCardMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static void deleteFile(String sPath) { 
        File file = new File(sPath); 
        // The isFile check leaves directories alone, so a folder path does nothing.
        if (file.exists() && file.isFile()) { 
            file.delete(); 
        } 
    } 
	
	public static String formatFileSize(long fileSize)
	{
		// "#.00" keeps two decimals, so 1536 bytes gives 1536/1024 = 1.5, printed as "1.50KB".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		// Zero returns early; a negative size falls into the first branch, so -5 gives "-5.00B".
		if(fileSize==0)
			return fileSizeString;
		
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
		}

		return fileSizeString;
	}
	
}
