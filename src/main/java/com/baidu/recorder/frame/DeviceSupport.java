package com.baidu.recorder.frame;

import android.content.Context;
import android.content.res.Configuration;

/**
 * What the device's current configuration means for capture.
 */
public class DeviceSupport {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
