/*
 * Stand-in for PlaceAutocomplete of Play services places (com.google.android.gms:
 * play-services-places, not served; Google Places is an outside service): builds the intent that
 * opens the place picker, and reads the picker's result intent, which carries the picked Place as
 * extra "place" (or, on error, a Status as extra "status").
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static Place getPlace(Context context, Intent intent) {
        return intent.getParcelableExtra("place");
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra("status");
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /**
         * Never throws and ignores the activity, unlike Play services, which first checks that
         * Play services is present and up to date.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.AUTOCOMPLETE")
                    .setPackage("com.google.android.gms")
                    .putExtra("mode", mode);
        }
    }
}
