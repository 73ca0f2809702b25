/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the SDK log.
 */
package com.quickblox.core.util;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("QBChat", message);
    }
}
