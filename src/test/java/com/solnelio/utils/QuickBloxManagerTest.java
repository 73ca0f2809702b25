/*
 * Two Robolectric tests of QuickBloxManager, with what reached the server read back from QBServer.
 * The first creates an account directly, then has the manager sign up with the same email; its
 * success callback stores the user under "qbuser" and starts the chat login, whose outcome is
 * expected at the ChatLoginCallback given to signUp. The second signs a user in and checks the
 * event that sendPushNotification leaves for the recipient.
 */
package com.solnelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickBloxManagerTest {

    @Test
    public void signsInAndLogsIntoChatWithStoredUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QBSettings.getInstance().init(app);
        String email = "ann" + System.nanoTime() + "@example.com";
        QBUser account = new QBUser(email, "QUICKBLOX_USER_PASSWORD");
        account.setEmail(email);
        // The account already exists when the manager's signUp runs; the asserts still need its
        // success path, since an error would put its message into events.
        QBUsers.signUp(account).perform();
        List<String> events = new ArrayList<>();

        QuickBloxManager.getInstance().signUp(app, email, new QBEntityCallback<QBUser>() {
            public void onSuccess(QBUser user, Bundle bundle) {
                // The user handed back carries no password, so it is set before storing; the chat
                // login started next is expected to use this stored user.
                user.setPassword("QUICKBLOX_USER_PASSWORD");
                PreferencesHelper.putUser(app, "qbuser", user);
                // The callback here is null, so "chat" can only come from the ChatLoginCallback
                // passed to signUp.
                QuickBloxManager.getInstance().loginToChat(app, null);
            }

            public void onError(QBResponseException e) {
                events.add(e.getMessage());
            }
        }, new QuickBloxManager.ChatLoginCallback() {
            public void onLoginSuccess() {
                events.add("chat");
            }

            public void onLoginFailure() {
                events.add("failure");
            }
        });
        // Runs the callbacks posted to the main looper, so every event is in before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event: no error and a single chat success.
        assertEquals(1, events.size());
        assertEquals("chat", events.get(0));
        assertTrue(QBChatService.getInstance().isLoggedIn());
        assertEquals(email, QBChatService.getInstance().getUser().getEmail());
    }

    @Test
    public void sendsChatPushAsEventToRecipient() throws Exception {
        QBUser account = new QBUser("bob" + System.nanoTime(), "pw");
        QBUsers.signUp(account).perform();
        QBUsers.signIn(account).perform();

        // Going by the asserts: dialog "d1", sender "5", recipient "7", then the text and the
        // title.
        QuickBloxManager.getInstance().sendPushNotification("d1", "5", "7", "hello", "Bob");

        List<QBEvent> events = QBServer.getEvents();
        // The newest event is the one this call made.
        QBEvent event = events.get(events.size() - 1);
        // The recipient's "7" arrives as the Integer 7.
        assertEquals(Collections.singletonList(7), event.getUserIds());
        JsonObject push = new Gson().fromJson(event.getMessage(), JsonObject.class);
        assertEquals("hello", push.get("custom_data").getAsString());
        assertEquals("Bob", push.getAsJsonObject("aps").getAsJsonObject("alert").get("title").getAsString());
        assertEquals("5", push.get("from_user_id").getAsString());
        assertEquals("d1", push.get("dialog_id").getAsString());
    }
}
