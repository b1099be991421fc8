/*
 * Builds the app's external storage path and measures files or folders in megabytes, rounded half
 * up to one decimal place.
 */
package com.drabetro.reporter.helper;

import android.os.Environment;

import com.drabetro.reporter.StorageConfig;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtils {

	/**
	 * 获取SD卡下的应用路径
	 * 
	 * @return SD卡不可用时返回空字符串
	 */
	public static String getSdCardPath() {
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (exist) {
			File pathFile = Environment.getExternalStorageDirectory();
			// The path is the external storage root with contextPath appended directly, so
			// contextPath must supply its own leading separator.
			return pathFile.toString() + StorageConfig.contextPath;

		}
		return "";

	}

	/**
	 * 获取指定文件或文件夹的大小
	 * @param filePath 文件路径
	 * @return 单位MB
	 */
	public static float getFileSizeMb(String filePath) {
		File file = new File(filePath);
		// A file that throws while being measured counts as 0 bytes. A missing path also gives 0,
		// since length() returns 0 for it.
		float byteSize = 0;
		try {
			if (file.isDirectory()) {
				byteSize = getDirSize(new File(filePath));
			} else {
				byteSize = file.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Bytes become MB through two divisions by 1024. For example, 1310720 bytes gives 1.25,
		// which the half-up rounding turns into 1.3.
		float fileSize = ((((float) (byteSize / 1024F)) / 1024F));
		BigDecimal bd = new BigDecimal(fileSize);
		return bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	
	/**
	 * Applies the same half-up rounding to one decimal as getFileSizeMb, for any float.
	 */
	public static float roundToOneDecimal(float number) {
		BigDecimal bd = new BigDecimal(number);
		return bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Sums file lengths recursively; a folder that cannot be listed adds 0. Accumulating in a float
	 * loses precision for very large totals.
	 */
	public static float getDirSize(File dir) throws Exception {
		float dirSize = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				dirSize += getDirSize(file);
			} else {
				dirSize += file.length();
			}
		}
		return dirSize;
	}

}
