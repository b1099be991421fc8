/*
 * Checks two location paths with the GPS provider switched on through the shadow LocationManager.
 * First, the LocationHelper singleton is started and a simulated fix is read back from
 * getLastLocation. Then a LocationService started with type 2 must send exactly one
 * location_action broadcast carrying the next fix. After each simulated fix the main looper is
 * idled, so whatever it queued runs before the assertions.
 */
package com.drabetro.reporter;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cytero.librarys.utils.LocationHelper;
import com.cytero.librarys.utils.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 location: the helper keeps the last fix; the service broadcasts its first fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Builds a GPS-provider Location with only latitude, longitude and the current time set.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void helperKeepsTheFixAndServiceBroadcastsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationHelper.getInstance().startLocation(app);
        locations.simulateLocation(fix(30.5, 114.3));
        // Runs whatever the simulated fix queued on the main looper, so the helper holds
        // 30.5/114.3 before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.5, LocationHelper.getInstance().getLastLocation().getLatitude(), 1e-9);
        assertEquals(114.3, LocationHelper.getInstance().getLastLocation().getLongitude(), 1e-9);

        // The receiver is registered before the service starts, so a broadcast sent on the
        // service's first fix is not missed; it only collects intents for the checks below.
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("location_action"));
        Robolectric.buildService(LocationService.class, new Intent().putExtra("type", 2)).create().startCommand(0, 1);
        locations.simulateLocation(fix(39.9, 116.4));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one intent is expected: the 39.9 fix, with state true and the type 2 the service
        // was started with.
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("state", false));
        assertEquals(39.9, received.get(0).getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(2, received.get(0).getIntExtra("type", 0));
    }
}
