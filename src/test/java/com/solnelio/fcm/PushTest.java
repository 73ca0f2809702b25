/*
 * Feeds FCM events straight to the app's messaging and instance-id services and checks the
 * notifications, channel sounds, content intents and chat-list updates that follow. `deliver`
 * builds the service and waits until it stops itself, so each push has been fully handled before
 * the assertions run. `appInFront` fakes the process importance that decides between background
 * notifications and in-app handling. Mute entries in the local database and the new-message
 * setting decide which pushes stay silent.
 */
package com.solnelio.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.db.AppDatabase;
import com.solnelio.db.NotificationModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.profile.MyConnectionActivity_;
import com.solnelio.profile.SettingsActivity_;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.QuickBloxManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Pushes as FCM hands them to the app's services. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by the helpers, so notifications posted by the services can be read back here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void stopServer() {
        // Only one test starts the server. Stopping it after each test keeps a running server from
        // leaking into later tests.
        TestSupport.stopServer();
    }

    @Test
    public void tokenRefreshSubscribesTheSignedInUserAndKeepsTheToken() throws Exception {
        // `nanoTime` makes the login unique on every run.
        QBUser me = new QBUser("push" + System.nanoTime(), "pw");
        QBServer.signUp(me);
        int qbId = QBServer.signIn(me).getId();
        // Starts the instance-id service as if a token refresh had arrived.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The refreshed token must be saved under `device_token`, and the server must hold it for
        // the signed-in chat user.
        TestSupport.waitFor(() -> token.equals(PreferencesHelper.getPreference(app, "device_token", String.class, "")));
        assertEquals(token, QBServer.getPushToken(qbId));
    }

    /** A push as the server writes it (title, notification_type, custom_data, from_user_id, dialog_id). */
    private static void push(String type, String from, String dialog, String text) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Bob")
                .putExtra("notification_type", type).putExtra("from_user_id", from).putExtra("custom_data", text);
        // Only chat pushes carry a dialog id, so a match push is sent without one.
        if (dialog != null) intent.putExtra("dialog_id", dialog);
        deliver(intent);
    }

    /** Hands the push to the service and waits until it is handled, leaving the main looper alone. */
    private static void deliver(Intent intent) throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, intent)
                .create().startCommand(0, 1).get();
        // Waits for the service to call `stopSelf` rather than idling the main looper, which would
        // run other pending work.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private void appInFront(boolean front) {
        // A single process named after the app package. Its importance alone makes the app count
        // as in front or cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** What the notification sounds: its channel's sound (Android O and later). */
    private Uri sound(int id) {
        // On Android O and later a notification plays its channel's sound, so the sound is read
        // from the channel and not from the notification.
        return notifications.getNotificationChannel(shadowOf(notifications).getNotification(id).getChannelId()).getSound();
    }

    private Intent opens(int id) {
        // The saved intent of the content `PendingIntent` is the screen that opens when the
        // notification is tapped.
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void inTheBackgroundMatchesAndMessagesNotifyUnlessMutedOrSwitchedOff() throws Exception {
        appInFront(false);
        NotificationModel mute = new NotificationModel();
        mute.setUserId(802);
        mute.setMute(true);
        // Mutes chat user 802 in the local database before any push arrives.
        AppDatabase.getInstance(app).notificationDao().insert(mute);

        // Type "1" is a match push. It is posted under the sender id 801, opens the connections
        // screen and uses the default sound.
        push("1", "801", null, "You have a new match");
        assertEquals(MyConnectionActivity_.class.getName(), opens(801).getComponent().getClassName());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound(801));

        // Type "2" is a chat push. User 802 is muted, so the notification still opens the main
        // screen with `chat_message`, but its channel has no sound.
        push("2", "802", "d802", "hi");
        Intent chat = opens(802);
        assertEquals(MainActivity_.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("chat_message", false));
        assertNull(sound(802));

        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // Turns new-message notifications off and saves the setting with the next button.
        settings.findViewById(R.id.swNewMessages).performClick();
        settings.findViewById(R.id.tvNext).performClick();
        push("2", "803", "d803", "hi");
        // With that setting off, a chat push from a sender who is not muted posts nothing.
        assertNull(shadowOf(notifications).getNotification(803));
    }

    @Test
    public void inFrontAChatMessageForTheOpenChatIsDroppedAndForAnotherUpdatesTheChatList() throws Exception {
        TestSupport.startServer();
        long n = System.nanoTime();
        AuthenticationModel ann = TestSupport.newUser("Ann", "ann" + n + "@x.com", "female", 1, 1);
        AuthenticationModel bob = TestSupport.newUser("Bob", "bob" + n + "@x.com", "male", 1, 1);
        // Likes in both directions make the two users a match.
        TestSupport.like(ann, bob, 1);
        TestSupport.like(bob, ann, 1);
        QBUser bobQb = QBServer.signIn(new QBUser(bob.getEmail(), "QUICKBLOX_USER_PASSWORD"));
        // The chat user's custom data links it to the app user id, with an empty image name.
        bobQb.setCustomData("{\"user_id\":" + bob.getId() + ",\"image_name\":\"\"}");
        QBServer.updateUser(bobQb);
        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(QBDialogType.PRIVATE);
        dialog.setOccupantsIds(Collections.singletonList(Integer.valueOf(ann.getQuickbloxId())));
        // Created while signed in as the sender, with the receiver as the only other occupant.
        dialog = QBServer.createDialog(dialog);
        QBChatMessage hello = new QBChatMessage();
        hello.setDialogId(dialog.getDialogId());
        hello.setBody("hello");
        hello.setSaveToHistory(true);
        // Dated an hour back, so the later check proves the last-message time was updated by the
        // push.
        hello.setDateSent(System.currentTimeMillis() / 1000 - 3600);
        QBServer.createMessage(hello, true);
        QuickBloxManager.getInstance().sendPushNotification(dialog.getDialogId(), bob.getQuickbloxId(), ann.getQuickbloxId(), "see you", "Bob");
        List<QBEvent> events = QBServer.getEvents();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Rebuilds the FCM intent from the JSON of the newest server event. Only primitive values
        // become string extras, and nested objects are skipped.
        for (Map.Entry<String, JsonElement> key : new Gson().fromJson(events.get(events.size() - 1).getMessage(), JsonObject.class).entrySet()) {
            if (key.getValue().isJsonPrimitive()) push.putExtra(key.getKey(), key.getValue().getAsString());
        }

        TestSupport.logIn(ann);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestSupport.waitFor(() -> QBChatService.getInstance().isLoggedIn());
        // Page 2 is the chat list, which must show the single dialog before the push arrives.
        main.getViewPager().setCurrentItem(2);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        appInFront(true);
        int bobId = Integer.parseInt(bob.getQuickbloxId());

        QuickBloxManager.getInstance().setOpenDialogId(dialog.getDialogId());  // as the open chat screen sets it
        deliver(push);
        // In front, a push for the dialog already open is dropped without a notification.
        assertNull(shadowOf(notifications).getNotification(bobId));
        QuickBloxManager.getInstance().setOpenDialogId(null);  // the chat screen closed: main screen in front
        long sent = System.currentTimeMillis() / 1000;
        deliver(push);
        // With no chat open, the push is shown with its text as the notification body.
        assertEquals("see you", shadowOf(notifications).getNotification(bobId).extras.getString(Notification.EXTRA_TEXT));
        // The chat-list row must also show the pushed text as its last message.
        TestSupport.waitFor(() -> "see you".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvmsg)).getText().toString()));
        list.getChildAt(0).performClick();
        QBChatDialog opened = (QBChatDialog) shadowOf(main).getNextStartedActivity().getSerializableExtra("qb_chat_dialog");
        // The dialog passed on by tapping the row carries a last-message time no earlier than when
        // the push was sent.
        assertTrue(opened.getLastMessageDateSent() >= sent);
    }
}
