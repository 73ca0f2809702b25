/*
 * Stand-in for Firebase Cloud Messaging of the support-library era (com.google.firebase:
 * firebase-messaging, not served; FCM is an outside service): a push message, whose data is the
 * string extras it was delivered with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // All string extras are kept, whereas FCM omits its reserved google.* and gcm.* keys.
            if (bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
