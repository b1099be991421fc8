/*
 * Reports whether Wi-Fi is connected or connecting, checked only when an active network exists and
 * is available.
 */
package com.drabetro.reporter.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {

        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = con.getActiveNetworkInfo();
        boolean wifi = false;

        if (networkinfo != null && networkinfo.isAvailable()) {
            // The answer comes from the Wi-Fi network's own state, so it can be true while another
            // network is the active one.
            wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting();
            if (wifi) {
                wifi = true;
            }
        } else {
            wifi = false;
        }
        return wifi;
    }
}
