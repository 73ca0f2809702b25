/*
 * When the Firebase registration token changes, this service reads the new token and asks
 * QuickBlox to resubscribe the device to pushes. It then stores the token in preferences under
 * "device_token" so later code can read it.
 */
package com.solnelio.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quickblox.messages.services.SubscribeService;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        DebugLog.logInfo(TAG + "Refreshed token");
        SubscribeService.subscribeToPushes(this, true);
        saveDeviceToken(token);
    }

    private void saveDeviceToken(String token) {
        PreferencesHelper.putValue(this, "device_token", token);
    }
}
