/*
 * Drives the chat detail screen in Robolectric against a local server that is started before each
 * test and stopped after it. Each test makes a matched pair with `pair`, seeds a dialog and
 * messages with `dialog` and `say`, and opens the screen through `open`. The acting user is
 * switched with `as` whenever the other side has to write or read. Loading, sending, paging and
 * uploads all finish asynchronously, so assertions poll with `TestSupport.waitFor` instead of
 * checking at once. `open` sets the static `controller`, which is valid only for the activity the
 * current test opened.
 */
package com.solnelio.chat;

import static com.solnelio.chat.ChatListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quickblox.chat.ChatPerformerFactory;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.api.ApiFactory;
import com.solnelio.db.AppDatabase;
import com.solnelio.models.auth.AuthenticationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat screen as Ann uses it, the other user acting through the QuickBlox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Before
    public void start() throws Exception {
        // Must run before any helper here, because `pair`, `say`, `open` and `messagesLeft` all
        // talk to this server.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        // Stopping after every test keeps one test's users, dialogs and events out of the next
        // test's assertions, such as the "last event" lookups.
        TestSupport.stopServer();
    }

    /** The extras the user detail and my connections send (the detail adds is_from_inititation). */
    private static Intent fromProfile(AuthenticationModel other) {
        // Carries only the ids and the name, with no `qb_chat_dialog` extra. Tests that need the
        // screen to use an already fetched dialog add that extra themselves.
        return new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity_.class).putExtra("user_id", other.getId())
                .putExtra("qb_id", other.getQuickbloxId()).putExtra("user_name", other.getName());
    }

    /**
     * Static so a test can drive the lifecycle after `open` returns, as the menu test does. Each
     * call to `open` overwrites it.
     */
    private static ActivityController<ChatDetailActivity_> controller;

    /** Ann, logged in and in chat, opens the screen. */
    private static ChatDetailActivity_ open(AuthenticationModel ann, Intent intent) throws Exception {
        // The app session has to be stored before the activity is built, so the screen starts as
        // this user.
        TestSupport.logIn(ann);
        // Makes the test helpers act as the user who opens the screen. Tests switch back to this
        // user after acting as the other one.
        as(ann);
        // The callbacks do nothing, so a failed chat login is not reported here. Only the screen's
        // later behaviour shows whether the session came up.
        QBChatService.getInstance().login(new QBUser(ann.getEmail(), "QUICKBLOX_USER_PASSWORD"), new QBEntityCallback<Void>() {
            public void onSuccess(Void v, Bundle b) {
            }

            public void onError(QBResponseException e) {
            }
        });
        // `setup()` runs create, start and resume, so the views can be looked up as soon as this
        // returns.
        controller = Robolectric.buildActivity(ChatDetailActivity_.class, intent).setup();
        return controller.get();
    }

    private static int messagesLeft(AuthenticationModel user) {
        try {
            // Asks the server how many messages this user may still send.
            return ApiFactory.getSwypeApi().getAvailableMessages(user.getId(), user.getAccessToken()).execute().body().getAvailableMessage();
        } catch (Exception e) {
            // Any failure gives -1, which never equals a real count, so a `waitFor` on this value
            // keeps polling instead of throwing.
            return -1;
        }
    }

    @Test
    public void fromProfilePagesOlderMessagesAndShowsEachLiveMessageOnce() throws Exception {
        AuthenticationModel[] ab = pair("Cal");
        long now = System.currentTimeMillis() / 1000;
        QBChatDialog dialog = dialog(ab[0].getQuickbloxId());
        // Seeds 35 messages one minute apart, from m35 at now minus 2100 s up to m1 at now minus
        // 60 s, so their order is fixed by time.
        for (int i = 35; i > 0; i--) {
            say(dialog, "m" + i, now - i * 60);
        }
        ChatDetailActivity_ chat = open(ab[0], fromProfile(ab[1]));
        RecyclerView list = chat.findViewById(R.id.rvChat);
        // Only 30 of the 35 rows load at first, so one page holds 30 messages.
        TestSupport.waitFor(() -> rows(list) == 30);
        TextView time = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvReceiverTime);
        // The time label must be two digits, a colon, two digits, a space and one more word, which
        // fits a 12-hour clock with an AM/PM marker.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d \\S+"));
        // Scrolls up 10 px at a time, for at most 300 steps, and stops as soon as the row count
        // moves off 30. The empty wait in each step lets pending loads run.
        for (int i = 0; i < 300 && rows(list) == 30; i++) {
            list.scrollBy(0, -10);
            TestSupport.waitFor(() -> true);
        }
        // Exactly 35 rows means the older page added the remaining 5 messages and repeated none of
        // the 30.
        assertEquals(35, rows(list));

        as(ab[1]);
        // A message sent as the other user arrives as a live message, not through paging.
        say(dialog, "live", now);
        as(ab[0]);
        TestSupport.waitFor(() -> rows(list) == 36);
        // This extra round gives a duplicate delivery time to show up before the count is checked
        // again.
        TestSupport.waitFor(() -> true);
        assertEquals(36, rows(list));
    }

    @Test
    public void firstMessageShowsAtOnceReachesTheOtherUserPushesAndTellsTheServer() throws Exception {
        AuthenticationModel[] ab = pair("Dan");
        // Buys 3 messages so the sender has an allowance, and `allowed` is read after the
        // purchase.
        ApiFactory.getSwypeApi().purchaseMessages(ab[0].getAccessToken(), Collections.<String, Object>singletonMap("message_qty", 3)).execute();
        int allowed = messagesLeft(ab[0]);
        // `is_from_inititation` marks this as the first message sent from a profile.
        ChatDetailActivity_ chat = open(ab[0], fromProfile(ab[1]).putExtra("is_from_inititation", true));
        RecyclerView list = chat.findViewById(R.id.rvChat);
        TestSupport.waitFor(() -> rows(list) == 0);
        List<String> received = new ArrayList<>();
        // Logs the recipient into chat on the server side, so delivery is checked without going
        // through the app.
        int danQb = QBServer.chatLogin(new QBUser(ab[1].getEmail(), "QUICKBLOX_USER_PASSWORD"));
        QBServer.addMessageListener(chat.dialogId, danQb, new QBChatDialogMessageListener() {
            public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
                received.add(message.getBody());
            }

            public void processError(String dialogId, QBChatException e, QBChatMessage message, Integer senderId) {
            }
        });

        ((EditText) chat.findViewById(R.id.etSendMessage)).setText("hello dan");
        chat.findViewById(R.id.ivSend).performClick();
        // Checked with no wait, so the screen must add the row as soon as send is tapped, before
        // the send completes.
        assertEquals(1, rows(list));
        TestSupport.waitFor(() -> received.contains("hello dan"));
        List<QBEvent> events = QBServer.getEvents();
        // The newest event is taken as the push for this message. It must target only the
        // recipient and carry the text.
        QBEvent push = events.get(events.size() - 1);
        assertEquals(Collections.singletonList(danQb), push.getUserIds());
        assertTrue(push.getMessage().contains("hello dan"));
        // The server has to take exactly one message off the sender's allowance.
        TestSupport.waitFor(() -> messagesLeft(ab[0]) == allowed - 1);
    }

    private static void pickFromGallery(ChatDetailActivity_ chat, File picked) {
        // Tapping the picker button must start an activity for a result. The test then answers
        // that request with a file URI, as a gallery would.
        chat.findViewById(R.id.ivSelectImage).performClick();
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The image's drawn bounds in the view. */
    private static RectF shown(ImageView image) {
        // Mapping the image's own size through the view's image matrix gives where it is drawn
        // after scaling and panning.
        RectF bounds = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
        image.getImageMatrix().mapRect(bounds);
        return bounds;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromGalleryIsCompressedSentShownAndOpensFittedFullScreen() throws Exception {
        AuthenticationModel[] ab = pair("Eve");
        ChatDetailActivity_ chat = open(ab[0], fromProfile(ab[1]).putExtra("user_image", "file:///eve.png"));
        RecyclerView list = chat.findViewById(R.id.rvChat);
        TestSupport.waitFor(() -> rows(list) == 0);
        // a picked file that is no picture: the error shows and the loading dialog goes
        File broken = new File(chat.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Three bytes that no decoder can read as an image.
            out.write(new byte[]{1, 2, 3});
        }
        pickFromGallery(chat, broken);
        TestSupport.waitFor(() -> chat.getString(R.string.error_while_requesting).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed pick the newest dialog, the loading dialog, must no longer be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        File picked = new File(chat.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 1280×960 landscape JPEG, so a fit-to-width check in the viewer is meaningful.
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // offline: nothing is sent and the loading dialog goes
        ConnectivityManager net = chat.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the device counts as offline.
        shadowOf(net).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        pickFromGallery(chat, picked);
        // Waits for a dialog newer than `before` that has already been dismissed, so a loading
        // dialog came and went without a row being added.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        // Restores the network so the next pick is sent.
        shadowOf(net).setActiveNetworkInfo(online);
        pickFromGallery(chat, picked);
        TestSupport.waitFor(() -> rows(list) == 1 && list.getLayoutManager().findViewByPosition(0) != null);
        ImageView photo = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ivSenderImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        as(ab[1]);
        // Reads the stored message as the recipient. The attachment URL points at the uploaded
        // file.
        String url = QBServer.getMessages(chat.dialogId).get(0).getAttachments().iterator().next().getUrl();
        as(ab[0]);
        // The uploaded image still decodes to the full 1280 px width.
        assertEquals(1280, BitmapFactory.decodeFile(Uri.parse(url).getPath()).getWidth());

        photo.performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        // The full-screen viewer is given the same URL that was sent.
        assertEquals(url, full.getStringExtra("chat_image"));
        ChatDetailImageActivity_ viewer = Robolectric.buildActivity(ChatDetailImageActivity_.class, full).setup().get();
        ImageView image = viewer.findViewById(R.id.ivChatImage);
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // the whole landscape photo shows across the screen; a drag moves it from there
        RectF fitted = shown(image);
        // Within 1 px the fitted image spans the view's width.
        assertEquals(image.getWidth(), fitted.width(), 1);
        // Touch down at x=100 and move to x=130 with no change in y. The image's left edge must
        // follow by 30 px.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 100, 0));
        assertEquals(fitted.left + 30, shown(image).left, 1);
        // The toolbar's home item must close the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void menuMutesOpensProfileReportsAndUnmatches() throws Exception {
        AuthenticationModel[] ab = pair("Fay");
        as(ab[0]);
        // The dialog is created by the user who opens the screen, and the other user then writes
        // the only message.
        QBChatDialog created = dialog(ab[1].getQuickbloxId());
        as(ab[1]);
        say(created, "hey", System.currentTimeMillis() / 1000);
        as(ab[0]);
        int fayQb = Integer.parseInt(ab[1].getQuickbloxId());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under the other user's chat id, the id the screen is expected to
        // cancel.
        notifications.notify(fayQb, new Notification());
        // Fetches the dialog as the opening user and passes it in as `qb_chat_dialog`.
        QBChatDialog seen = ChatPerformerFactory.getChatDialogs(null, new QBRequestGetBuilder()).perform().get(0);
        ChatDetailActivity_ chat = open(ab[0], fromProfile(ab[1]).putExtra("qb_chat_dialog", seen));
        ShadowActivity screen = shadowOf(chat);
        TestSupport.waitFor(() -> rows(chat.findViewById(R.id.rvChat)) == 1);
        // Opening the chat must clear the pending notification for that user.
        assertEquals(null, shadowOf(notifications).getNotification(fayQb));
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) chat.findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.menu_mute, 0);
        // Muting is stored in the local database under the other user's chat id, and the menu
        // title switches to the unmute text.
        assertTrue(AppDatabase.getInstance(chat).notificationDao().findByUserId(ab[1].getQuickbloxId()).isMute());
        assertEquals(chat.getString(R.string.unmute), menu.findItem(R.id.menu_mute).getTitle().toString());
        menu.performIdentifierAction(R.id.menu_profile, 0);
        // The profile item opens a screen for the other user's app id.
        assertEquals(ab[1].getId(), screen.getNextStartedActivity().getStringExtra("user_id"));

        menu.performIdentifierAction(R.id.menu_report, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.llSpam).performClick();
        report.findViewById(R.id.tvSubmit).performClick();
        // Waits until the report dialog has been replaced by something that is not a progress
        // dialog, meaning the report request has finished.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != report && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        List<String> unmatched = new ArrayList<>();
        // Listens on the local broadcast manager for the `unmatch` action and records the user id
        // it carries.
        LocalBroadcastManager.getInstance(chat).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                unmatched.add(intent.getStringExtra("user_id"));
            }
        }, new IntentFilter("unmatch"));
        controller.pause().stop().restart().start().resume();  // back from the image picker
        // Unmatching with the fake-profile reason must close the screen and send exactly one
        // broadcast for the other user.
        menu.performIdentifierAction(R.id.menu_unmatch, 0);
        Dialog unmatch = ShadowDialog.getLatestDialog();
        unmatch.findViewById(R.id.llFake).performClick();
        unmatch.findViewById(R.id.tvUnmatch).performClick();
        TestSupport.waitFor(chat::isFinishing);
        assertEquals(Collections.singletonList(ab[1].getId()), unmatched);
        // The dialog is deleted on the chat server as well.
        assertTrue(ChatPerformerFactory.getChatDialogs(null, new QBRequestGetBuilder()).perform().isEmpty());
        // After the unmatch the server returns 404 for this user's chat users.
        assertEquals(404, ApiFactory.getSwypeApi().getQbUsers(ab[0].getAccessToken(), ab[0].getId()).execute().code());
    }
}
