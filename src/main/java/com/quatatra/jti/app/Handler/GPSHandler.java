/*
 * Wraps a LocationManager to read GPS state and last known fixes, and formats decimal degrees as
 * strings. The constructor registers this object for GPS updates with zero time and distance
 * limits. onLocationChanged unregisters it as soon as a non-null location arrives, so updates run
 * only until the first fix.
 */
package com.quatatra.jti.app.Handler;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class GPSHandler extends Activity implements LocationListener {
    private LocationManager locationManager;
    Context context;
    static Location lastlocation;

    public GPSHandler(LocationManager _GPSService) {
        locationManager = _GPSService;        
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public Location GetLocationx() {
        Location GpsLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Passing the cached fix through onLocationChanged unregisters the listener when a fix
        // exists; the returned value may be null.
        onLocationChanged(GpsLastLocation);
        return GpsLastLocation;
    }

    public boolean IsEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public Location GetLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A lower getAccuracy means a smaller error radius, so the least value wins; the
            // result is null when no enabled provider has a cached fix.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public static String decimalToDegreeMinutes(double dec) {
        int deg = (int) dec;
        double rem = dec % 1;
        rem = rem * 60;
        double sec = rem % 1;
        sec = sec * 60;
        String Deg = "" + deg;
        Deg = Deg + rem;
        return Deg;
    }

    /**
     * Truncates each part to an int in d/1,m/1,s/1 form; for example, 10.5625 gives 10 degrees,
     * 33.75 minutes and 45 seconds, so "10/1,33/1,45/1". Negative input gives negative parts.
     */
    public static String decimalToDMS(double dec) {
        String DMS;
        int deg = (int) dec;
        double rem = dec % 1;
        rem = rem * 60;
        double sec = rem % 1;
        sec = sec * 60;
        rem = (int) rem;
        sec = (int) sec;

        DMS = String.valueOf(deg) + "/" + "1," + String.valueOf((int) rem) + "/" + 1 + "," + String.valueOf((int) sec) + "/" + 1;

        return DMS;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
