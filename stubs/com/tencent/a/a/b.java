// Stand-in for the location SDK (its obfuscated names kept), over Android's LocationManager.
package com.tencent.a.a;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the location SDK's fix: one Android Location plus the address parts that the
 * Geocoder gave for it. b() latitude, c() longitude, e() to k() nation, province, city, district,
 * town, village, street.
 */
public class b {
    private final Location location;
    private final String[] parts = {"", "", "", "", "", "", ""};

    b(Location location, Address address) {
        this.location = location;
        if (address != null) {
            String[] values = {address.getCountryName(), address.getAdminArea(), address.getLocality(),
                    address.getSubLocality(), address.getSubAdminArea(), address.getFeatureName(),
                    address.getThoroughfare()};
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) parts[i] = values[i];
            }
        }
    }

    public double b() { return location.getLatitude(); }

    public double c() { return location.getLongitude(); }

    public String e() { return parts[0]; }

    public String f() { return parts[1]; }

    public String g() { return parts[2]; }

    public String h() { return parts[3]; }

    public String i() { return parts[4]; }

    public String j() { return parts[5]; }

    public String k() { return parts[6]; }
}
