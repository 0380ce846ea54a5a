/*
 * Reads the newest cached fix from the enabled providers on the calling thread, then
 * reverse-geocodes it on a ThreadUtil worker. Exactly one of the two callbacks is then posted
 * through the activity's UI thread.
 */
package com.weltatra.yizhiliao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One-shot location: the last known position of the device, turned into an Address by the
 * Geocoder on a worker thread; the callback runs on the main thread. Without a location
 * permission, a known position or a geocoder answer it reports failure.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationResult(Address address);

        void onLocationFailed();
    }

    public static void requestLocation(Activity activity, LocationCallback callback) {
        Location location = lastKnownLocation(activity);
        // Geocoder.isPresent is false when the device has no geocoding backend, so there would be
        // nothing to query.
        if (location == null || !Geocoder.isPresent()) {
            callback.onLocationFailed();
            return;
        }
        ThreadUtil.INSTANCE.execute(() -> {
            Address address = null;
            try {
                // getFromLocation blocks on a lookup, which is why it runs off the main thread; at
                // most one result is asked for and only the first is used.
                List<Address> list = new Geocoder(activity, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    address = list.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            final Address result = address;
            activity.runOnUiThread(() -> {
                if (result != null) {
                    callback.onLocationResult(result);
                } else {
                    callback.onLocationFailed();
                }
            });
        });
    }

    private static Location lastKnownLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, it returns null before
        // touching LocationManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, and no new fix is requested, so a
        // device without a cached fix yields null. Among the fixes, the one with the newest
        // getTime wins.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
