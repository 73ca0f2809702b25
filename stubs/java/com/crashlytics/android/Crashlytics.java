/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android, Fabric's repository, not served; crash
 * reporting is an outside service): a caught exception is written to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // Only logs on the device, while the real call records a non-fatal report for Crashlytics.
        Log.e("Crashlytics", "Caught exception", throwable);
    }
}
