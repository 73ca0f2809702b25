/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * subscribes this device to push notifications: the setting of QBSettings, and on the backend a
 * subscription of the signed-in user with this device's FCM token. Called before anyone has signed
 * in, the subscription is made at the next sign-in.
 */
package com.quickblox.messages.services;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

public class SubscribeService {
    public static void subscribeToPushes(Context context, boolean subscribe) {
        QBSettings.getInstance().setEnablePushNotification(subscribe);
        subscribeSessionUser();
    }

    /** Subscribes the signed-in user while pushes are on; without a session, nothing yet. */
    public static void subscribeSessionUser() {
        if (!QBSettings.getInstance().isEnablePushNotification()) return;
        try {
            QBServer.subscribeToPushes(FirebaseInstanceId.getInstance().getToken());
        } catch (QBResponseException e) {
            // not signed in: QBUsers.signIn subscribes
        }
    }
}
