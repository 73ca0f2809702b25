/*
 * Stand-in for FusedLocationProviderClient of play-services-location 16 (served, but it needs the
 * Google Play services app on the device, which is not there). Gives the device's own last known
 * location: the newest one of the enabled providers of LocationManager, or null when there is
 * none; without location permission the task fails as the real one does.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    public FusedLocationProviderClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        // The task is returned already complete, unlike the library's, which completes once Play
        // services answers.
        return Tasks.forResult(newest);
    }
}
