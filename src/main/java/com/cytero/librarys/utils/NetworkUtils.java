/*
 * Answers connectivity questions through ConnectivityManager and finds the device's IP address by
 * walking its network interfaces, with small helpers for empty and equality checks. getLocalIp
 * takes the address that getHostAddress finds and swaps in a fixed fallback address when it is
 * empty, does not have four dot-separated parts, or is all zeros.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = con.getActiveNetworkInfo();
        boolean netWorkState = false;

        // True whenever an active network exists and is available, whatever its type.
        if (networkinfo != null && networkinfo.isAvailable()) {
            // A device without Wi-Fi has no Wi-Fi info at all.
            NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            @SuppressWarnings("unused")
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
            netWorkState = true;
        }
        return netWorkState;
    }

    /**
     * 判断WiFi是否处于连接状态
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = con.getActiveNetworkInfo();
        boolean netWorkState = false;
        if (networkinfo != null && networkinfo.isAvailable()) {
            // Wi-Fi is checked only when some network is active, so it returns false with no
            // active network, and is off on a device without Wi-Fi info.
            NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
            if (wifiConnected)
                netWorkState = true;
        }
        return netWorkState;
    }

    public static boolean isEmptyData(Object checkData) {
        // Only null and the empty string count as empty; other objects, such as arrays of any
        // length, are never empty.
        if ("".equals(checkData) || null == checkData) {
            return true;
        }
        return false;
    }

    public static boolean isSameString(String aString, String bString) {
        boolean result = false;
        // aString must be non-null, since equals is called on it first.
        if (aString.equals(bString) || bString == aString) {
            result = true;
        }
        return result;
    }

    /**
     * @return 当前正在使用的IP地址
     */
    public static String getLocalIp() {
        String mLocalIp = "";
        String baseString = "100.100.100.100";
        mLocalIp = getHostAddress();
        if (!StringUtils.isEmpty(mLocalIp)) {
            String[] ipParts;
            try {
                ipParts = mLocalIp.split("\\.");
                if (!isEmptyData(ipParts) && ipParts.length == 4) {
                    if (isSameString("0", ipParts[0]) && isSameString("0", ipParts[1]) &&
                            isSameString("0", ipParts[2]) && isSameString("0", ipParts[3])) {
                        mLocalIp = baseString;
                    }
                } else {
                    mLocalIp = baseString;
                }
            } catch (Exception e) {
                mLocalIp = baseString;
            }
        } else {
            mLocalIp = baseString;
        }
        return mLocalIp;
    }


    /**
     * 获取IP地址
     */
    public static String getHostAddress() {
        // Returns the first address that is neither loopback nor link-local, in interface and
        // address enumeration order, which may be an IPv6 address.
        String result = "100.100.100.100";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            // No qualifying address gives null, while a SocketException while listing interfaces
            // gives the fallback address.
            return null;
        } catch (SocketException e) {
        }
        return result;
    }
}
