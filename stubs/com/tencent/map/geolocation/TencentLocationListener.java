// Stand-in for the Tencent location SDK, over Android's LocationManager.
package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's listener: onLocationChanged(fix, ERROR_OK on success, hint) and a
 * status callback.
 */
public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int code, String hint);

    void onStatusUpdate(String name, int status, String desc);
}
