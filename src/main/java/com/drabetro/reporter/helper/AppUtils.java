/*
 * Static helpers shared across the app: network checks, emptiness tests, toast and handler
 * shortcuts, Universal Image Loader setup, cache clearing, a first-run flag, EditText reading, and
 * saving and loading the account as JSON under the preference key "account_info". The network and
 * emptiness tests decide which load path NewsFirstFragment takes, and loadAccount supplies the
 * member id used in its requests and cache keys.
 */
package com.drabetro.reporter.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drabetro.reporter.model.AccountEntity;
import com.cytero.librarys.utils.JsonUtils;
import com.cytero.librarys.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * app 共享Utils
 */
@SuppressLint("NewApi")
public class AppUtils {
    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when an active network exists, reports itself available and is
        // connected.
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        return !(info == null || !info.isAvailable()) && info.isConnected();
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Checks every network rather than only the active one and returns true at the first
        // CONNECTED state; a missing manager or network list gives false.
        boolean isNetwork = false;
        ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo info[] = connect.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isNetwork = true;
                        break;
                    }
                }
            }
        }

        return isNetwork;
    }

    public static boolean isStringEmpty(String checkData) {
        // null, "" and the literal text "null" all count as empty; whitespace does not.
        if ("".equals(checkData)
                || checkData == null
                || "null".equals(checkData)
                || checkData == null) {
            return true;
        }
        return false;
    }

    public static boolean isObjectEmpty(Object checkData) {
        // Only null or an object equal to "" counts as empty; an empty list or any other object
        // returns false, so callers test list emptiness separately.
        if ("".equals(checkData) || checkData == null) {
            return true;
        }
        return false;
    }

    /**
     * 以Toast浮动效果显示消息
     */
    public static void showToast(Activity activity, String message) {
        ToastUtils.showLongToast(activity, message);
    }

    public static DisplayImageOptions buildDisplayOptions(int loadingResId) {
        // The same drawable is used for empty URIs and for failures; images are cached in memory
        // and on disk, scaled exactly, and decoded as RGB_565 at 2 bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(loadingResId).showImageOnFail(loadingResId)
                .resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
        return options;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static void displayImage(ImageLoader imageLoader, String url, ImageView displayImg,
                                    DisplayImageOptions options) {
        // Every listener callback is empty, so the outcome of a load is not reported to the
        // caller.
        imageLoader.displayImage(url, displayImg, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public static void sendHandlerMessage(Handler handler, int what) {
        // The message is queued and handled later on the handler's thread, not run inside this
        // call.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public static void printName(String name) {
        System.out.println("name" + name);
    }

    public static void printLog(String tag, String body) {
        System.out.println(tag + ": " + body);
    }

    /** 清除缓存 */
    public static void clearCache(Context context) {

        // Empties the external cache, the files directory and the internal cache in that order;
        // the directories themselves remain.
        clearExternalCache(context);
        clearFilesDir(context);
        clearInternalCache(context);
    }

    /**
     * 清除app外部缓存
     *
     */
    public static void clearExternalCache(Context context) {
        // The external cache is touched only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = context.getExternalCacheDir();
            deleteDirectoryContents(path);
        }
    }

    /**
     * 清除data/data/package/files
     */
    public static void clearFilesDir(Context context) {
        File path = context.getFilesDir();
        deleteDirectoryContents(path);
    }

    /**
     * 清除app内部缓存: data/data/包名/cache/
     *
     */
    public static void clearInternalCache(Context context) {
        File path = context.getCacheDir();
        deleteDirectoryContents(path);
    }

    /**
     * 删除目录下所有文件（包括子目录中的文件），不删除目录本身
     *
     * @param directory
     */
    private static void deleteDirectoryContents(File directory) {
        // A null, missing or non-directory path is left alone.
        if ((directory == null) || !directory.exists() || !directory.isDirectory()) {
            return;
        }

        for (File item : directory.listFiles()) {
            if (item.isDirectory()) {
                // Subdirectories are emptied but kept, and delete results are not checked.
                deleteDirectoryContents(item);
            } else {
                item.delete();
            }
        }

    }

    public static boolean deleteFilesRecursive(File file) {
        boolean deleteSucess = true;
        // listFiles() is null for a plain file, a missing path or an unreadable directory, which
        // counts as a failed delete.
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }

        // Stops at the first file that fails to delete and returns false; directories themselves
        // are not deleted.
        for (File child : files) {
            if (child.isDirectory()) {
                deleteFilesRecursive(child);
            } else {
                deleteSucess = child.delete();
                if (deleteSucess == false)
                    return false;
            }
        }
        return deleteSucess;
    }

    /**
     * 读取第一次来判断值
     */
    public static boolean isFirstCome(Context context) {
        // Defaults to true until setFirstCome stores a value; the preferences file and the key are
        // both named "is_first_come".
        SharedPreferences preferences = context.getSharedPreferences("is_first_come",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("is_first_come", true);
    }

    /**
     * 设置第一次来判断值
     *
     * @param context
     * @param is_first_come
     */
    public static void setFirstCome(Context context, boolean is_first_come) {
        SharedPreferences preferences = context.getSharedPreferences("is_first_come",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_first_come", is_first_come);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        editor.commit();
    }

    /**
     * 判断edittext是为空值
     *
     * @param mEditText
     */
    public static boolean checkEditTextNotEmpty(EditText mEditText) {
        boolean isNotEmpty = true;
        String mEditTextString = getEditTextString(mEditText);
        // Emptiness follows isStringEmpty, so a typed "null" also fails, and focus moves to the
        // field so the user can fill it in.
        if (isStringEmpty(mEditTextString)) {
            isNotEmpty = false;
            mEditText.requestFocus();
        }
        return isNotEmpty;
    }

    /***
     * 获取EditText的值
     *
     * @param mEditText
     */
    public static String getEditTextString(EditText mEditText) {
        return mEditText.getText().toString() + "";
    }

    /**
     * 将用户信息写入本地
     *
     * @param activity
     * @param accountJson
     */
    public static void saveAccount(Activity activity, String accountJson) {
        try {
            // Stores the JSON text as given; errors are printed and not passed on.
            PreferenceUtils.getInstance(activity).putString("account_info", accountJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地读取用户信息,json转实体
     *
     * @param activity
     */
    public static AccountEntity loadAccount(Activity activity) {
        // Stays null when reading or parsing throws, so callers must check the result before
        // reading the member id.
        AccountEntity entity = null;
        try {
            String jsonString = PreferenceUtils.getInstance(activity).getString(
                    "account_info", "");
            entity = JsonUtils.fromJson(jsonString, AccountEntity.class);
            if (!isObjectEmpty(entity)) {
                isStringEmpty(entity.getNickname());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

}
