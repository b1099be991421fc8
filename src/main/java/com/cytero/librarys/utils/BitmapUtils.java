/*
 * Saves a bitmap as a PNG file in the report image directory.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabetro.reporter.StorageConfig;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as PNG to StorageConfig.reportImageDirPath + name + ".png".
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        FileUtils.createDir(StorageConfig.reportImageDirPath);
        FileOutputStream out = new FileOutputStream(StorageConfig.reportImageDirPath + name + ".png");
        try {
            // Quality 100 has no effect for PNG, which is lossless; the stream is closed in
            // finally even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
