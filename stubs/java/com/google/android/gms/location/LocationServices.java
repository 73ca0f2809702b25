/*
 * Stand-in for LocationServices of play-services-location 16 (served, but its fused location
 * client works only through the Google Play services app on the device, which is not there: under
 * Robolectric it reports Play services missing). Hands out the stand-in FusedLocationProviderClient.
 * The two stand-in classes take the place of the library's classes of the same names.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
