/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * subscribes this device to push notifications (a setting of QBSettings here).
 */
package com.quickblox.messages.services;

import android.content.Context;

import com.quickblox.auth.session.QBSettings;

public class SubscribeService {
    public static void subscribeToPushes(Context context, boolean subscribe) {
        QBSettings.getInstance().setEnablePushNotification(subscribe);
    }
}
