// Stand-in for the Tencent location SDK, over Android's LocationManager.
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for the location SDK's fix: one Android Location plus the address parts that the
 * Geocoder gave for it: latitude, longitude, and nation, province, city, district, town, village,
 * street.
 */
public class TencentLocation {
    public static final int ERROR_OK = 0;

    private final Location location;
    private final String[] parts = {"", "", "", "", "", "", ""};

    TencentLocation(Location location, Address address) {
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

    public double getLatitude() { return location.getLatitude(); }

    public double getLongitude() { return location.getLongitude(); }

    public String getNation() { return parts[0]; }

    public String getProvince() { return parts[1]; }

    public String getCity() { return parts[2]; }

    public String getDistrict() { return parts[3]; }

    public String getTown() { return parts[4]; }

    public String getVillage() { return parts[5]; }

    public String getStreet() { return parts[6]; }
}
