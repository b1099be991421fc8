// Stand-in for the Tencent location SDK, over Android's LocationManager.
package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's request: create() makes one, setRequestLevel(level) sets its
 * detail level (REQUEST_LEVEL_ADMIN_AREA asks for the address too).
 */
public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    int level;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.level = level;
        return this;
    }
}
