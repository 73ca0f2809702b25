/*
 * Exercises the main screen's chat tab and ChatDialogAdapter under Robolectric, with the local
 * test server and QBServer for the QuickBlox calls. Static helpers create matched user pairs,
 * switch the QBServer session to a given user, open private dialogs and post messages. Dialogs and
 * messages are created as whichever user is signed in, so the order of the sign-in calls decides
 * who writes what. chatTab seeds twelve dialogs for the first user, logs her into the app, and
 * waits until the app's own QuickBlox sign-in shows up as the session user. Tests then poll row
 * counts until background loads settle.
 */
package com.solnelio.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.Home.UserDetailActivity_;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.models.auth.AuthenticationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The chat tab of the main screen, as Ann sees it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /** Signs the QuickBlox REST session in as the user. */
    static QBUser as(AuthenticationModel user) throws Exception {
        // Uses the same fixed password that registration uses for QuickBlox accounts; the new
        // session user is returned.
        return QBServer.signIn(new QBUser(user.getEmail(), "QUICKBLOX_USER_PASSWORD"));
    }

    /** Two users who liked each other, the second with QuickBlox custom data as sign-up writes it. */
    static AuthenticationModel[] pair(String other) throws Exception {
        // The nanoTime suffix keeps the emails unique across tests that share a server run.
        long n = System.nanoTime();
        AuthenticationModel a = TestSupport.newUser("Ann", "ann" + n + "@x.com", "female", 1, 1);
        AuthenticationModel b = TestSupport.newUser(other, other + n + "@x.com", "male", 1, 1);
        // Likes in both directions make the pair a match.
        TestSupport.like(a, b, 1);
        TestSupport.like(b, a, 1);
        QBUser qb = as(b);
        // The custom data ties the QuickBlox user to the app's user id and image, which reappear
        // as the user_id and user_image extras when the row is opened.
        qb.setCustomData("{\"user_id\":" + b.getId() + ",\"image_name\":\"file:///" + other + ".png\"}");
        QBServer.updateUser(qb);
        return new AuthenticationModel[]{a, b};
    }

    /** The private dialog of the signed-in user with the other QuickBlox user. */
    public static QBChatDialog dialog(String otherQbId) throws Exception {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(QBDialogType.PRIVATE);
        // The id arrives as a string; a non-numeric value throws NumberFormatException here.
        dialog.setOccupantsIds(Collections.singletonList(Integer.valueOf(otherQbId)));
        return QBServer.createDialog(dialog);
    }

    /** The signed-in user sends the text in the dialog. */
    public static void say(QBChatDialog dialog, String body, long dateSent) throws Exception {
        QBChatMessage message = new QBChatMessage();
        message.setDialogId(dialog.getDialogId());
        message.setBody(body);
        message.setSaveToHistory(true);
        message.setDateSent(dateSent);
        QBServer.createMessage(message, true);
    }

    /**
     * Any failure, such as no session or a null id, counts as not signed in, so a waitFor can keep
     * polling.
     */
    static boolean signedIn(AuthenticationModel user) {
        try {
            return QBServer.sessionUserId() == Integer.parseInt(user.getQuickbloxId());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Kept as the controller, not only the activity, so a test can recreate the screen.
     */
    private ActivityController<MainActivity_> screen;

    /** Ann has written with Bob (newest) and eleven others; she opens the chat tab. */
    private MainActivity_ chatTab(AuthenticationModel[] annBob, long now) throws Exception {
        // Eleven users each sign up, sign in and write once, with dateSent now - i. Together with
        // the second user's message at now + 60 this gives twelve dialogs with his newest, so the
        // first page shows 10 rows and paging shows 12.
        for (int i = 0; i < 11; i++) {
            QBUser pal = new QBUser("pal" + i + "." + System.nanoTime(), "pw");
            pal.setFullName("Pal " + i);
            QBServer.signUp(pal);
            QBServer.signIn(pal);
            say(dialog(annBob[0].getQuickbloxId()), "yo", now - i);
        }
        // Switches the session, so the next message comes from the second user.
        as(annBob[1]);
        say(dialog(annBob[0].getQuickbloxId()), "hi ann", now + 60);
        TestSupport.logIn(annBob[0]);
        screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        // Waits for the app's own QuickBlox sign-in before opening tab index 2, the chat tab.
        TestSupport.waitFor(() -> signedIn(annBob[0]));
        main.getViewPager().setCurrentItem(2);
        return main;
    }

    static int rows(RecyclerView list) {
        // Returns -1 while no adapter is attached, so "not loaded yet" differs from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void listsPagesRefreshesAndSearchesDialogs() throws Exception {
        AuthenticationModel[] annBob = pair("Bob");
        MainActivity_ main = chatTab(annBob, System.currentTimeMillis() / 1000);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> rows(list) == 10);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("hi ann", ((TextView) row.findViewById(R.id.tvmsg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvMessageCount)).getText().toString());

        // The session is dropped so the next page request fails; after signing back in, the scroll
        // down must ask for the page again.
        QBServer.signOut();  // the next page fails, and scrolling asks for it again
        list.scrollBy(0, 10000);
        TestSupport.waitFor(() -> !TestSupport.loading());
        as(annBob[0]);
        // Scrolling up a little and then down again lets the end-of-list check fire a second time.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10000);
        TestSupport.waitFor(() -> rows(list) == 12);
        main.getViewPager().setCurrentItem(1);
        main.getViewPager().setCurrentItem(2);
        main.getViewPager().setCurrentItem(1);  // away before the first page is back
        TestSupport.waitFor(() -> !TestSupport.loading());
        main.getViewPager().setCurrentItem(2);
        // Leaving the tab during the load and coming back must still show the first page of 10.
        TestSupport.waitFor(() -> rows(list) == 10);

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView();
        View empty = main.findViewById(R.id.tvNoChatFound);
        // "BO" matches "Bob" without regard to case. The second query is not submitted, so the
        // list must also filter on text change.
        search.setQuery("BO", true);
        TestSupport.waitFor(() -> rows(list) == 1 && empty.getVisibility() == View.GONE);
        search.setQuery("nobody", false);
        TestSupport.waitFor(() -> rows(list) == 0 && empty.getVisibility() == View.VISIBLE);

        main.getViewPager().setCurrentItem(1);
        TestSupport.waitFor(() -> !TestSupport.loading());
        main.getViewPager().setCurrentItem(2);
        // The test passes as long as recreating during the load and the wait that follows throw
        // nothing.
        screen.recreate();  // turned while the first page is asked for
        TestSupport.waitFor(() -> true);
    }

    /**
     * A null recipient gives a row with no user, such as a group; the unread count is set to 0.
     */
    private static QBChatDialog row(String name, Integer recipientId) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setName(name);
        dialog.setRecipientId(recipientId);
        dialog.setUnreadMessageCount(0);
        return dialog;
    }

    @Test
    public void aRecycledRowOpensItsOwnDialogWithItsOwnUser() throws Exception {
        QBUser kim = new QBUser("kim" + System.nanoTime(), "pw");
        kim.setCustomData("{\"user_id\":1,\"image_name\":\"\"}");
        int kimId = QBServer.signUp(kim).getId();
        QBUser lee = QBServer.signUp(new QBUser("lee" + System.nanoTime(), "pw"));
        // Lee's custom data is set only on the local object put into the cache, so the cached copy
        // carries user_id 2.
        lee.setCustomData("{\"user_id\":2,\"image_name\":\"\"}");
        UserCache.getInstance().putUser(lee.getId(), lee);
        List<String> opened = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        ChatDialogAdapter adapter = new ChatDialogAdapter(app, new ArrayList<>(Arrays.asList(row("Lee", lee.getId()), row("Kim", kimId), row("Group", null))),
                (dialog, user) -> opened.add(dialog.getName() + ":" + (user == null ? "-" : user.getUserId())), (dialog, user) -> { }, count -> { });
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        // Kim is not cached, so the first click reports "Kim:-" while her user is fetched in the
        // background.
        adapter.onBindViewHolder(holder, 1);  // Kim is fetched in the background
        holder.itemView.performClick();
        adapter.onBindViewHolder(holder, 2);
        holder.itemView.performClick();
        adapter.onBindViewHolder(holder, 0);
        // Once Kim's fetch lands, the holder is bound to Lee, and the click must report Lee's user
        // rather than the fetched one.
        TestSupport.waitFor(() -> UserCache.getInstance().getUser(kimId) != null);
        holder.itemView.performClick();
        assertEquals(Arrays.asList("Kim:-", "Group:-", "Lee:2"), opened);
    }

    @Test
    public void rowsOpenChatAndProfileAndFollowNewMessages() throws Exception {
        AuthenticationModel[] annBob = pair("Bob");
        MainActivity_ main = chatTab(annBob, System.currentTimeMillis() / 1000);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> rows(list) == 10);
        int bobQb = Integer.parseInt(annBob[1].getQuickbloxId());
        // Waits for the second user to be cached, so the intent can carry his ids and image.
        TestSupport.waitFor(() -> UserCache.getInstance().getUser(bobQb) != null);
        View row = list.getLayoutManager().findViewByPosition(0);
        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetailActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(annBob[1].getQuickbloxId(), chat.getStringExtra("qb_id"));
        assertEquals(annBob[1].getId(), chat.getStringExtra("user_id"));
        assertEquals("file:///Bob.png", chat.getStringExtra("user_image"));
        row.findViewById(R.id.imgUser).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(annBob[1].getId(), profile.getStringExtra("user_id"));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under the second user's QuickBlox id, so the test can check that
        // the incoming broadcast cancels it.
        notifications.notify(bobQb, new Notification());
        QBChatDialog bobDialog = (QBChatDialog) chat.getSerializableExtra("qb_chat_dialog");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("chat_message")
                .putExtra("dialog_id", bobDialog.getDialogId()).putExtra("chat_new_message", "again"));
        // The broadcast must raise the first row's count from 1 to 2 and replace its text with
        // "again".
        TestSupport.waitFor(() -> "2".contentEquals(((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvMessageCount)).getText()));
        assertEquals("again", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvmsg)).getText().toString());
        assertEquals(null, shadowOf(notifications).getNotification(bobQb));

        // Bob's chat opened and read: back on the tab, its row shows no count
        RecyclerView messages = Robolectric.buildActivity(ChatDetailActivity_.class, chat).setup().get().findViewById(R.id.rvChat);
        // Opening the chat and loading its one stored message marks the dialog as read.
        TestSupport.waitFor(() -> rows(messages) == 1);
        // Leaving and returning to the tab reloads the list; the first row's count view must then
        // be hidden.
        main.getViewPager().setCurrentItem(1);
        main.getViewPager().setCurrentItem(2);
        TestSupport.waitFor(() -> rows(list) == 10 && list.getLayoutManager().findViewByPosition(0) != null
                && list.getLayoutManager().findViewByPosition(0).findViewById(R.id.llCount).getVisibility() == View.GONE);
    }
}
