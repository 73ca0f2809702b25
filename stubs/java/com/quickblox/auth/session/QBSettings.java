/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the SDK settings: the application context (set once by the app's Application through init) and
 * whether this device takes push notifications.
 */
package com.quickblox.auth.session;

import android.content.Context;

public class QBSettings {
    private static final QBSettings instance = new QBSettings();
    private Context context;
    private boolean enablePushNotification;

    public static QBSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setEnablePushNotification(boolean enablePushNotification) {
        this.enablePushNotification = enablePushNotification;
    }

    public boolean isEnablePushNotification() {
        return enablePushNotification;
    }
}
