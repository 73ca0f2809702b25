/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the FCM service that the app's push service extends.
 */
package com.quickblox.messages.services.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

public class QBFcmPushListenerService extends FirebaseMessagingService {
}
