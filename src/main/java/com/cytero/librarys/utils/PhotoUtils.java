package com.cytero.librarys.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabetro.reporter.StorageConfig;

import java.io.File;

/**
 * Camera, gallery and crop intents; each answers the caller's onActivityResult with its request
 * code. Photos and crops of a named file live in StorageConfig.reportImageDirPath.
 */
public class PhotoUtils {

    /**
     * 拍照: the camera app writes the photo to StorageConfig.reportImageDirPath + name.
     */
    public static void takePhoto(Activity activity, int requestCode, String name) {
        CameraUtils.takePhoto(activity, requestCode, StorageConfig.reportImageDirPath, name);
    }

    /**
     * 从图库选择: the answer's data is the picked image's Uri.
     */
    public static void pickPhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /**
     * Crops the file StorageConfig.reportImageDirPath + name, e.g. a photo from takePhoto.
     */
    public static void cropImageFile(Activity activity, int requestCode, String name) {
        cropImageUri(activity, requestCode, Uri.fromFile(new File(StorageConfig.reportImageDirPath + name)));
    }

    /**
     * 裁剪: a square crop; the crop app answers with the cropped Bitmap in the "data" extra.
     */
    public static void cropImageUri(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
