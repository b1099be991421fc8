package com.cytero.librarys.utils;

import android.util.Log;

/**
 * Debug logging of the library utilities.
 */
public class LogUtils {

    public static void log(String message) {
        Log.d("librarys", message);
    }
}
