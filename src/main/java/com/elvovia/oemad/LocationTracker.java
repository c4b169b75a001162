/*
 * Keeps the latest device location by registering one listener with each enabled provider, with a
 * one-hour minimum interval and callbacks on the main looper. Registration starts in the
 * constructor. If a missing permission made it fail, it is tried again on each getLocation call.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class LocationTracker implements LocationSource {
    private final LocationManager locationManager;
    private final LocationListener locationListener;
    private final Context context;
    final AtomicReference<Location> location = new AtomicReference<>();
    /**
     * compareAndSet lets only one caller register at a time; the flag is reset when registration
     * is refused.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final long updateIntervalMillis = 60 * 60 * 1000;

    LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationListener() {
            @Override public final void onLocationChanged(Location location) {
                LocationTracker.this.location.set(location);
            }
            @Override public final void onProviderEnabled(String s) {}
            @Override public final void onStatusChanged(String s, int i, Bundle b) {}
            @Override public final void onProviderDisabled(String s) {}
        };
        startUpdates();
    }

    private void startUpdates() {
        if (!started.compareAndSet(false, true)) return;
        try {
            for (String provider : locationManager.getProviders(true)) {
                // A minimum distance of 0 leaves the time interval as the only limit on updates.
                locationManager.requestLocationUpdates(provider, updateIntervalMillis, 0,
                        locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Clearing the flag lets the next getLocation try again, for example after the
            // permission is granted.
            started.set(false);
        }
    }

    @Override
    @Nullable
    public final Location getLocation() {
        startUpdates();
        // Null until some provider delivers a first fix.
        return location.get();
    }
}
