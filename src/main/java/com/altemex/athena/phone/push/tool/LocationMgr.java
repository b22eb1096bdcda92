/*
 * Tracks the device position from the GPS and network providers and publishes it, with a looked-up
 * place name, in the static info field. start registers one shared listener on every enabled
 * provider and seeds info from each provider's last known fix. Every fix then passes through
 * update, which replaces info with a new immutable Info. stop unregisters the listener but leaves
 * the last info in place. getDistance is a standalone helper for comparing two positions.
 */
package com.altemex.athena.phone.push.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.altemex.lib.utils.LogMgr;

import java.util.List;

/**
 * Keeps the phone's last known position (and a place name for it) while started.
 */
public class LocationMgr {
    private static final String TAG = "LocationMgr";

    /**
     * The last position, null until the first fix.
     */
    public static Info info;

    /**
     * Application context, kept statically so that update can build a Geocoder from listener
     * callbacks.
     */
    private static Context appContext;
    private static LocationManager locationManager;

    /**
     * One instance is shared by both providers, so a single removeUpdates in stop unregisters it
     * everywhere.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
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
    };

    public static void start(Context context) {
        // Stopping first keeps a second start from leaving the listener registered twice.
        stop();
        appContext = context.getApplicationContext();
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS comes first, so when both providers have a last known fix the network one is
            // applied last and wins.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates arrive at most every 2000 ms and after at least 10 m of movement,
                    // and they are delivered on the main thread.
                    locationManager.requestLocationUpdates(provider, 2000, 10, listener, Looper.getMainLooper());
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        update(last);
                    }
                }
            }
        } catch (SecurityException e) {
            // One catch surrounds the whole loop, so if permission fails on GPS the network
            // provider is not tried either.
            LogMgr.e(TAG, "no location permission " + e);
        }
    }

    public static void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            // Nulling the manager makes a repeated stop do nothing.
            locationManager = null;
        }
    }

    private static void update(Location location) {
        String name = null;
        try {
            // Asks for at most one address. The name stays null when none is found or the lookup
            // throws, and the fix is still kept.
            List<Address> addresses = new Geocoder(appContext)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                name = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            LogMgr.e(TAG, "geocode failed " + e);
        }
        // A new object is assigned each time, so a reader of info never sees coordinates from one
        // fix mixed with a name from another.
        info = new Info(location.getLatitude(), location.getLongitude(), name);
    }

    /**
     * Distance in metres between two points given in degrees.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // The platform writes the distance in metres into results[0]. A one-element array asks for
        // the distance alone, without bearings.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    public static class Info {
        private final double latitude;
        private final double longitude;
        private final String name;

        Info(double latitude, double longitude, String name) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }
    }
}
