package com.cytero.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabetro.reporter.AppConstants;

import java.io.File;

/**
 * Takes a photo with the camera app into AppConstants.imageDirPath and has the gallery scan it.
 */
public class CameraUtils {

    /**
     * Starts the camera app for requestCode with its photo written to AppConstants.imageDirPath + fileName.
     */
    public static void takePhoto(Activity activity, int requestCode, String fileName) {
        takePhoto(activity, requestCode, AppConstants.imageDirPath, fileName);
    }

    /**
     * Starts the camera app for requestCode with its photo written to dir + fileName.
     */
    public static void takePhoto(Activity activity, int requestCode, String dir, String fileName) {
        FileUtils.createDir(dir);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir + fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Has the media scanner add the photo at path to the gallery. */
    public static void refreshGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
