// Stand-in for the Tencent location SDK, over Android's LocationManager.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the location SDK's manager, over Android's LocationManager:
 * requestLocationUpdates(request, listener) hands the last known fix at once and every new one of
 * the enabled providers to the listener; removeUpdates(listener) stops the updates.
 */
public class TencentLocationManager {
    private final Context context;
    private final LocationManager manager;
    private LocationListener updates;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each call makes a new manager here, while the SDK's getInstance returns one shared manager,
     * so only the instance that requested updates can remove them.
     */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context);
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(fix(location, request), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            // Updates come every 2000 ms whatever interval the request sets, unlike the SDK, which
            // follows the request's interval.
            manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
        }
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && updates != null) {
                updates.onLocationChanged(last);
                break;
            }
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    private TencentLocation fix(Location location, TencentLocationRequest request) {
        Address address = null;
        if (request.level >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) address = found.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new TencentLocation(location, address);
    }
}
