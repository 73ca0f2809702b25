/*
 * Stand-in for Firebase Cloud Messaging of the support-library era (com.google.firebase:
 * firebase-messaging, not served; FCM is an outside service): a service that, started with a
 * MESSAGING_EVENT intent, hands the intent's extras to onMessageReceived as a RemoteMessage on a
 * worker thread (as FCM does) and then stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        new Thread(() -> {
            onMessageReceived(new RemoteMessage(extras));
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
