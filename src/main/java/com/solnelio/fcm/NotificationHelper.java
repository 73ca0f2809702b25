/*
 * Builds and posts system notifications for push messages, with static helpers to cancel one and
 * to test whether the app is in the foreground. The constructor sets the notification id from the
 * sender id and keeps the type and mute flag. showNotification then picks the activity to open by
 * type, skips type "2" when new-message notifications are off, and posts on a sound or silent
 * channel on Android O and later. Posting again with the same sender id replaces that sender's
 * earlier notification.
 */
package com.solnelio.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.profile.MyConnectionActivity_;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;

import java.util.List;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();
    private NotificationManager notificationManager;
    private Context context;
    private NotificationCompat.Builder builder;
    private int notificationId = 0;
    private String type;
    private boolean muted;

    public NotificationHelper(Context context, String type, boolean muted, String fromId) {
        this.context = context;
        this.type = type;
        this.muted = muted;
        // The sender id must parse as an int, so "42" gives id 42, while a non-numeric or empty
        // string makes Integer.valueOf throw NumberFormatException. With no sender, every such
        // notification shares id 1, so each one replaces the last.
        if (fromId != null) {
            if (type.equals("1")) {
                notificationId = Integer.valueOf(fromId);
            } else {
                notificationId = Integer.valueOf(fromId);
            }
        } else {
            notificationId = 1;
        }
    }

    // Clears notification tray messages
    public static void cancelNotification(Context ctx, int notifyId) {
        // A null context is ignored without error.
        if (ctx != null) {
            NotificationManager notificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
        }
    }

    /**
     * Method checks if the app is in background or not
     */
    public static boolean isAppInBackground(Context context) {
        // Starts as true, so any exception below, or no foreground process listing this package,
        // reports background.
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                // One match in any foreground process's package list is enough, and nothing later
                // in the loop sets the flag back to true.
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : process.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                // On older releases, this compares the package of the top activity in the most
                // recent task.
                ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
                isInBackground = !(componentInfo.getPackageName().equals(context.getPackageName()));
                if (DebugLog.isLoggable()) {
                    DebugLog.logError(TAG + "componentInfo.getPackageName(): " + componentInfo.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugLog.isLoggable()) {
            DebugLog.logInfo(TAG + "NotificationUtils.isAppIsInBackground(): " + isInBackground);
        }
        return isInBackground;
    }

    public void showNotification(String title, String message) {
        Intent intent;

        PendingIntent pendingIntent;
        if (type.equals("1")) {
            intent = new Intent(context, MyConnectionActivity_.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else if (type.equals("2")) {
            intent = new Intent(context, MainActivity_.class);
            intent.putExtra("chat_message", true);
            // Combined with CLEAR_TOP, SINGLE_TOP lets an existing MainActivity_ receive this
            // intent through onNewIntent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(context, MainActivity_.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The preference defaults to true, so chat notifications show until the user turns them
        // off. This check covers only type "2".
        if (type.equals("2")) {
            boolean isOn = PreferencesHelper.getPreference(context, "new_message_notification", Boolean.class, true);
            if (!isOn) {
                return;
            }
        }

        // Notifications whose intents match in target, action and categories share one
        // PendingIntent for request code 0. FLAG_UPDATE_CURRENT swaps in the latest extras for all
        // of them.
        pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The id "10021" must match the channel created below for Android O and later; muted
        // senders are moved to the silent channel "10022" there.
        builder = new NotificationCompat.Builder(context, "10021");

        builder.setSmallIcon(R.drawable.ic_swype)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(muted ? null : Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is fixed. Creating a channel that already exists does not change its
            // sound or importance, so changes to these settings need a new id.
            NotificationChannel notificationChannel = new NotificationChannel(muted ? "10022" : "10021", context.getResources().getString(R.string.app_name), importance);
            if (muted) notificationChannel.setSound(null, null);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern is in milliseconds and alternates wait and vibrate, starting with a 100
            // ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            assert notificationManager != null;
            builder.setChannelId(notificationChannel.getId());
            notificationManager.createNotificationChannel(notificationChannel);
        }

        assert notificationManager != null;
        notificationManager.notify(notificationId /* ID of notification */, builder.build());
    }

}
