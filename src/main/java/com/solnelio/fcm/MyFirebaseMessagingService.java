/*
 * Receives Firebase data messages and takes the title, type, body, dialog id and sender id from
 * the payload. It looks up in the local database whether that sender is muted, then decides
 * whether to show a system notification. In the foreground, a chat message for a dialog that is
 * not open is also sent as a local broadcast. Nothing happens when the data map is empty.
 */
package com.solnelio.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.solnelio.db.AppDatabase;
import com.solnelio.db.NotificationModel;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.QuickBloxManager;

public class MyFirebaseMessagingService extends com.quickblox.messages.services.fcm.QBFcmPushListenerService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.logInfo("onMessageReceived: ");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // These placeholders are kept when the payload has no "title" or "custom_data". Type
            // defaults to empty, so the equals checks below never see null from a missing key.
            String title = "Notification Title";
            String message = "Notification description";
            String type = "";
            String fromId = null;
            String dialogId = null;
            boolean isMute = false;

            DebugLog.logInfo("onNotification created method: ");
            // Keys other than the five matched below are ignored, and the body text comes from
            // "custom_data".
            for (String key : remoteMessage.getData().keySet()) {
                switch (key) {
                    case "title":
                        title = remoteMessage.getData().get(key);
                        break;
                    case "notification_type":
                        type = remoteMessage.getData().get(key);
                        break;
                    case "custom_data":
                        message = remoteMessage.getData().get(key);
                        break;
                    case "dialog_id":
                        dialogId = remoteMessage.getData().get(key);
                        break;
                    case "from_user_id":
                        fromId = remoteMessage.getData().get(key);
                        break;
                }
            }

            // Mute is looked up only when there is a sender id. With no id, or no row for that
            // sender, the notification keeps its sound.
            if (!TextUtils.isEmpty(fromId)) {
                NotificationModel notification = AppDatabase.getInstance(this).notificationDao().findByUserId(fromId);
                if (notification != null) {
                    isMute = notification.isMute();
                }
            }

            NotificationHelper notificationHelper = null;
            // In the background every message is shown. In the foreground, type "1" is always
            // shown. Other types need a dialog_id that differs from getOpenDialogId(); those are also
            // sent as a local "chat_message" broadcast. Anything else returns without notifying.
            if (NotificationHelper.isAppInBackground(this)) {
                // fromId is passed on even when it is empty or absent, and NotificationHelper
                // turns it into the notification id.
                notificationHelper = new NotificationHelper(this, type, isMute, fromId);
            } else {
                if (type.equals("1")) {
                    notificationHelper = new NotificationHelper(this, type, isMute, fromId);
                } else {
                    if (dialogId != null) {
                        if (!dialogId.equals(QuickBloxManager.getInstance().getOpenDialogId())) {
                            Intent intent = new Intent("chat_message");
                            intent.putExtra("dialog_id", dialogId);
                            intent.putExtra("chat_new_message", message);
                            // The timestamp is in whole seconds, so 12345678 ms becomes 12345.
                            intent.putExtra("message_timestamp", System.currentTimeMillis() / 1000);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            notificationHelper = new NotificationHelper(this, type, isMute, fromId);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            // Every branch that reaches here has assigned notificationHelper; the others returned.
            notificationHelper.showNotification(title, message);
        }
    }
}
