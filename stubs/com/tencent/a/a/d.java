// Stand-in for the location SDK (its obfuscated names kept), over Android's LocationManager.
package com.tencent.a.a;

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
 * Stand-in for the location SDK's manager, over Android's LocationManager: a(request, listener)
 * hands the last known fix at once and every new one of the enabled providers to the listener;
 * a(listener) stops the updates.
 */
public class d {
    private final Context context;
    private final LocationManager manager;
    private LocationListener updates;

    private d(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static d a(Context context) {
        return new d(context);
    }

    public int a(final f request, final c listener) {
        a(listener);
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(fix(location, request), 0, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.a(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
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

    public void a(c listener) {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    private b fix(Location location, f request) {
        Address address = null;
        if (request.level >= 3 && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) address = found.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new b(location, address);
    }
}
