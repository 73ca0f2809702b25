/*
 * Runs the QuickBlox chat library under Robolectric. It covers message delivery and history
 * paging, dialog listing, read marks and deletion, roster presence, reconnection, and the
 * pending-message tracker. Each test signs up fresh users, logs them into REST and chat through
 * login, and drains the main looper with idle before asserting. Listeners append strings to seen.
 * The shared record callback appends total_entries from each success bundle to totals and turns
 * any error into an AssertionError. setUp initialises QBSettings with the application before any
 * call is made.
 */
package com.quickblox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.listeners.MessageStatusListener;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickBloxChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final QBChatService chat = QBChatService.getInstance();
    /**
     * JUnit creates a new test instance per test, so seen and totals start empty each time.
     */
    private final List<Object> seen = new ArrayList<>();
    private final List<Integer> totals = new ArrayList<>();
    /**
     * Used as the callback for chat login, chat logout and the async dialog query. The async
     * query's success is what fills totals.
     */
    private final QBEntityCallback record = new QBEntityCallback() {
        public void onSuccess(Object result, Bundle bundle) {
            totals.add(bundle.getInt("total_entries"));
        }

        public void onError(QBResponseException e) {
            throw new AssertionError(e);
        }
    };

    @Before
    public void setUp() {
        QBSettings.getInstance().init(app);
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted there have fired before the
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static QBUser signUp(String name) throws Exception {
        // The nanoTime suffix keeps logins unique across tests and runs. The password is set on
        // the returned user so later sign-ins can use it.
        QBUser user = new QBUser(name + System.nanoTime(), "pw");
        user.setFullName(name);
        QBUser created = QBUsers.signUp(user).perform();
        created.setPassword("pw");
        return created;
    }

    /**
     * REST sign-in comes first, then chat login as the same user. Calling this for another user
     * makes that user the active one for the requests that follow.
     */
    private void login(QBUser user) throws Exception {
        QBUsers.signIn(user).perform();
        chat.login(user, record);
    }

    /**
     * Creates a private dialog whose listed occupant is the other user, with the signed-in user as
     * its creator.
     */
    private static QBChatDialog dialogWith(QBUser other) throws Exception {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(QBDialogType.PRIVATE);
        dialog.setOccupantsIds(Collections.singletonList(other.getId()));
        return ChatPerformerFactory.createChatDialog(dialog).perform();
    }

    private static void send(QBChatDialog dialog, String text) throws Exception {
        QBChatMessage message = new QBChatMessage();
        message.setDialogId(dialog.getDialogId());
        message.setBody(text);
        // Saving to history is what lets the later history query page over these messages.
        message.setSaveToHistory(true);
        ChatPerformerFactory.createMessage(message, true).perform();
    }

    @Test
    public void messageReachesTheOtherUserAndHistoryPages() throws Exception {
        QBUser ann = signUp("Ann"), bob = signUp("Bob");
        login(ann);
        QBChatDialog dialog = dialogWith(bob);
        dialog.addMessageListener(new QBChatDialogMessageListener() {
            public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
                seen.add(message.getBody() + " from " + senderId);
            }

            public void processError(String dialogId, com.quickblox.chat.exception.QBChatException e, QBChatMessage message, Integer senderId) {
            }
        });
        login(bob);
        // All three are sent after the second login, so the listener attached earlier receives
        // them with the second user's id as the sender.
        for (String text : new String[]{"one", "two", "three"}) {
            send(dialog, text);
        }
        idle();
        assertEquals(Arrays.asList("one from " + bob.getId(), "two from " + bob.getId(), "three from " + bob.getId()), seen);

        QBUsers.signIn(ann).perform();
        // Newest first with skip 1 and limit 2: from three, two, one, the skip drops three and the
        // limit keeps two and one.
        QBMessageGetBuilder page = new QBMessageGetBuilder();
        page.setSkip(1).setLimit(2);
        page.sortDesc("date_sent");
        List<String> bodies = new ArrayList<>();
        for (QBChatMessage message : ChatPerformerFactory.getDialogMessages(dialog, page).perform()) {
            bodies.add(message.getBody());
        }
        assertEquals(Arrays.asList("two", "one"), bodies);
    }

    @Test
    public void listsDialogsMarksReadAndDeletes() throws Exception {
        QBUser ann = signUp("Ann"), bob = signUp("Bob");
        login(bob);
        send(dialogWith(ann), "hi");
        login(ann);
        QBRequestGetBuilder withBob = new QBRequestGetBuilder().in("occupants_ids", bob.getId());
        // The async form goes through record, so the last entry in totals is the total_entries the
        // server reported for this filter.
        ChatPerformerFactory.getChatDialogs(null, withBob).performAsync(record);
        idle();
        assertEquals(1, (int) totals.get(totals.size() - 1));
        QBChatDialog dialog = ChatPerformerFactory.getChatDialogs(null, withBob).perform().get(0);
        assertEquals("Bob", dialog.getName());
        // The single message sent by the other user stays unread here until it is marked read.
        assertEquals(1, (int) dialog.getUnreadMessageCount());

        StringifyArrayList<String> ids = new StringifyArrayList<>();
        ids.add(ChatPerformerFactory.getDialogMessages(dialog, new QBMessageGetBuilder()).perform().get(0).getId());
        ChatPerformerFactory.markMessagesRead(dialog.getDialogId(), ids).perform();
        assertEquals(0, (int) ChatPerformerFactory.getChatDialogs(null, withBob).perform().get(0).getUnreadMessageCount());

        StringifyArrayList<String> dialogIds = new StringifyArrayList<>();
        dialogIds.add(dialog.getDialogId());
        // deleteDialogs returns the ids it deleted, which must equal the one requested. The
        // follow-up query then finds nothing.
        assertEquals(dialogIds, ChatPerformerFactory.deleteDialogs(dialogIds, true, new Bundle()).perform());
        assertTrue(ChatPerformerFactory.getChatDialogs(null, withBob).perform().isEmpty());
    }

    @Test
    public void presenceReachesRosterListener() throws Exception {
        QBUser ann = signUp("Ann"), bob = signUp("Bob");
        login(bob);
        // The first user confirms the other's subscription while logged in. The logout frees the
        // chat service for the second login.
        chat.getRoster(QBRoster.SubscriptionMode.mutual, null).confirmSubscription(ann.getId());
        chat.logout(record);
        login(ann);
        QBRoster roster = chat.getRoster(QBRoster.SubscriptionMode.mutual, null);
        roster.addRosterListener(new QBRosterListener() {
            public void entriesDeleted(Collection<Integer> userIds) {
            }

            public void entriesAdded(Collection<Integer> userIds) {
            }

            public void entriesUpdated(Collection<Integer> userIds) {
            }

            public void presenceChanged(QBPresence presence) {
                seen.add(presence.getUserId() + " " + presence.getType());
            }
        });
        // The entry is created before the other user logs in, so that login's presence change
        // reaches the listener. The newest record must read online.
        roster.createEntry(bob.getId(), null);
        login(bob);
        idle();
        assertEquals(bob.getId() + " online", seen.get(seen.size() - 1));
    }

    @Test
    public void reconnectsAfterErrorCloseOnly() throws Exception {
        QBUser ann = signUp("Ann");
        CountDownLatch countdown = new CountDownLatch(1);
        login(ann);
        // The latch counts down on the first reconnect attempt. A deliberate logout must not cause
        // one within 1.5 s.
        chat.addConnectionListener(new AbstractConnectionListener() {
            public void reconnectingIn(int seconds) {
                countdown.countDown();
            }
        });
        chat.logout(record);
        assertFalse(countdown.await(1500, TimeUnit.MILLISECONDS));

        login(ann);
        // Clearing the active network and broadcasting the connectivity change simulates losing
        // the network. That must drop the login and schedule a reconnect within 3 s.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(chat.isLoggedIn());
        assertTrue(countdown.await(3, TimeUnit.SECONDS));
        chat.logout(record);
    }

    @Test
    public void trackerReportsAckedMessageSentAndUnackedFailed() throws Exception {
        // A 200 ms reply timeout lets the unacknowledged message time out well inside the 600 ms
        // sleep. The 45000 default is put back before the assertion runs.
        QBChatService.setDefaultPacketReplyTimeout(200);
        // ChatSession is written as a lambda, so its one abstract method yields the status
        // listeners that the tracker notifies.
        ChatSession session = () -> Collections.singletonList(new MessageStatusListener() {
            public void processMessageSent(ChatSession s, QBChatMessage message) {
                seen.add("sent " + message.getBody());
            }

            public void processMessageFailed(ChatSession s, QBChatMessage message) {
                seen.add("failed " + message.getBody());
            }
        });
        List<Message> stanzas = new ArrayList<>();
        // doSend only records a stanza and registers it against the message instead of sending it.
        // findSession always routes back to the same session.
        PendingMessageTracker<ChatSession> tracker = new PendingMessageTracker<ChatSession>(null) {
            protected void doSend(QBChatMessage message, ChatSession chatSession) {
                stanzas.add(new Message("bob@chat", Message.Type.chat));
                trackMessage(stanzas.get(stanzas.size() - 1), message);
            }

            protected ChatSession findSession(Message message) {
                return session;
            }
        };
        for (String text : new String[]{"first", "second"}) {
            QBChatMessage message = new QBChatMessage();
            message.setBody(text);
            tracker.sendMessage(message, session);
        }
        // The ack is a chat message carrying the first stanza's id. processPacket matches it to
        // the first message, so only the second stays pending and is reported failed after the
        // timeout.
        Message ack = new Message();
        ack.setType(Message.Type.chat);
        ack.setStanzaId(stanzas.get(0).getStanzaId());
        tracker.processPacket(ack);
        Thread.sleep(600);
        idle();
        QBChatService.setDefaultPacketReplyTimeout(45000);
        assertEquals(Arrays.asList("sent first", "failed second"), seen);
    }
}
