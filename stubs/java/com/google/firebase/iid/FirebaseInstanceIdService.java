/*
 * Stand-in for Firebase Instance ID of the support-library era (com.google.firebase:firebase-iid,
 * not served; FCM is an outside service): a service that, started with the INSTANCE_ID_EVENT
 * intent, calls onTokenRefresh on a worker thread and then stops.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            onTokenRefresh();
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
