/*
 * Keeps the running Application in a static field and initialises QuickBlox settings and the
 * Facebook SDK once per process, before any activity starts.
 */
package com.solnelio.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.quickblox.auth.session.QBSettings;

/**
 * The application. It keeps itself for getInstance() and sets up the SDKs that the screens use
 * without setting them up themselves: QuickBlox and Facebook login.
 */
public class SwypeApp extends Application {

    private static SwypeApp instance;

    public static SwypeApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line runs.
        instance = this;
        QBSettings.getInstance().init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
