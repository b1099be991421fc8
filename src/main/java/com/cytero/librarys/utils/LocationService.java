/*
 * A started service that reports one location fix through a broadcast with the action
 * location_action, carrying a success flag, latitude and longitude, and the caller's type value.
 * On start it listens to the network and GPS providers and arms a ten-second timer. The first fix
 * wins. If none arrives in time, or no provider is enabled, it falls back to the best provider's
 * last known location. Every path cancels the timer, removes updates and stops the service.
 */
package com.cytero.librarys.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取坐标的服务类
 */
@SuppressLint("HandlerLeak")
public class LocationService extends Service implements LocationListener {
    private LocationManager locationManager;
    private boolean networkEnabled, gpsEnabled;
    /**
     * Set by the first fix so that later fixes and the timeout do nothing; reset on each start.
     */
    private boolean located = false;
    private Timer timer;
    private int locationType;
    /**
     * Bound to the thread that runs onCreate, so the timeout, which fires on the Timer's thread,
     * runs requestBestLocation on that thread.
     */
    private Handler timeoutHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                requestBestLocation();
            }
        };
        timer = new Timer();
    }

    /**
     * Fallback path: asks for a fine, low-power provider among the enabled ones and uses its
     * cached fix; with no provider or no cached fix it broadcasts state false with only the type
     * extra.
     */
    private void requestBestLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true);
        Location location = null;
        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
        }
        if (location != null) {
            timer.cancel();
            broadcastLocation(location);
        } else {
            timer.cancel();
            Intent intent = new Intent();
            intent.setAction("location_action");
            intent.putExtra("state", false);
            intent.putExtra("type", locationType);
            sendBroadcast(intent);
        }
        locationManager.removeUpdates(this);
        stopSelf();
    }

    private void broadcastLocation(Location location) {
        Intent intent = new Intent();
        intent.setAction("location_action");
        intent.putExtra("state", true);
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        intent.putExtra("type", locationType);

        sendBroadcast(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        located = false;
        // Type defaults to 0 when the intent has no type extra, and it is copied into every
        // broadcast.
        locationType = intent.getIntExtra("type", 0);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!located)
                    timeoutHandler.sendEmptyMessage(0);
            }
        }, 10 * 1000);

        // Network updates use no minimum time or distance, while GPS waits for at least 2000 ms
        // and 50 m between updates.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0, 0, this);
            networkEnabled = true;
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    2000, 50, this);
            gpsEnabled = true;
        }

        // With neither provider enabled no fix can arrive, so it skips waiting and uses the last
        // known location at once.
        if (!networkEnabled && !gpsEnabled) {
            requestBestLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtils.log("onLocationChanged");
        if (!located) {
            timer.cancel();
            located = true;
            broadcastLocation(location);
            locationManager.removeUpdates(this);
            stopSelf();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LogUtils.log("onStatusChanged" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LogUtils.log("onProviderEnabled" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LogUtils.log("onProviderDisabled" + provider);
        // Tracks which providers are still on; once both are off, the cached-location fallback
        // runs at once instead of waiting for the timer.
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            networkEnabled = false;
        }
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            gpsEnabled = false;
        }
        if (!gpsEnabled && !networkEnabled) {
            requestBestLocation();
        }
    }
}
