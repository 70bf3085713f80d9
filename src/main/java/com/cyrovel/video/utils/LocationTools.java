/*
 * Process-wide singleton that takes the network provider's last known position at once, then keeps
 * receiving updates on the main looper until stopBaidu removes them.
 */
package com.cyrovel.video.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyrovel.video.GTCInit;

/**
 * 定位：取系统 LocationManager 的位置，经纬度存入 key.latitude / key.longitude
 */
public class LocationTools implements LocationListener {
    private static LocationTools instance;
    private LocationManager locationManager;

    public static synchronized LocationTools getInstance() {
        if (instance == null) {
            instance = new LocationTools();
        }
        return instance;
    }

    /**
     * Requires location permission, since LocationManager throws SecurityException without it.
     * Updates arrive at most every 5 * 60 * 1000 = 300000 ms, five minutes, with no minimum
     * distance. A null last location simply skips the immediate store.
     */
    public void getInfo() {
        locationManager = (LocationManager) GTCInit.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 60 * 1000, 0, this, Looper.getMainLooper());
    }

    /**
     * Does nothing if getInfo never ran, as locationManager is still null.
     */
    public void stopBaidu() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Values are stored through String.valueOf, so 31.2 becomes "31.2"; readers must parse
        // them back to numbers.
        SPUtil.putString("key.latitude", String.valueOf(location.getLatitude()));
        SPUtil.putString("key.longitude", String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
