/*
 * Stand-in for Firebase Instance ID of the support-library era (com.google.firebase:firebase-iid,
 * not served; FCM is an outside service): the device's push token is an id made on this machine,
 * once per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Random per process, unlike Firebase's server-issued token, which persists across
            // restarts.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
