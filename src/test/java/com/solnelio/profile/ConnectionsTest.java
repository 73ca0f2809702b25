/*
 * Drives the connections screen against the test server, with users who liked the logged-in user
 * and some who were liked back. connections() seeds the server and logs in, and open() then starts
 * MyConnectionActivity_ and waits until the list holds the expected row count. The tests cover
 * paging, removal by broadcast and by the unmatch dialog, and where a row's taps lead. Each test
 * gets fresh server state from setUp and tearDown.
 */
package com.solnelio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnelio.Home.UserDetailActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.chat.ChatDetailActivity_;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.profile.subscription.ManageSubsriptionActivity_;
import com.solnelio.profile.subscription.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /**
     * Set by connections() to the user every other test user likes; the tests themselves work from
     * the returned list.
     */
    private AuthenticationModel me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Me, logged in, and users tag0.. who liked me; I liked the first "mutual" of them back. */
    private List<AuthenticationModel> connections(String tag, int count, int mutual) throws Exception {
        me = TestSupport.newUser("Me", tag + ".me@mail.example.com", "Female", 40.7, -74.0);
        List<AuthenticationModel> others = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AuthenticationModel other = TestSupport.newUser(tag + i, tag + i + "@mail.example.com", "Male", 40.7, -74.0);
            // Every seeded user likes me, but only indexes below mutual are liked back. For
            // example, connections("rows", 2, 1) makes rows0 mutual and leaves rows1 one-sided.
            TestSupport.like(other, me, 1);
            if (i < mutual) TestSupport.like(me, other, 1);
            others.add(other);
        }
        TestSupport.logIn(me);
        return others;
    }

    private static MyConnectionActivity_ open(int rows) {
        MyConnectionActivity_ screen = Robolectric.buildActivity(MyConnectionActivity_.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for the exact count and for at least one attached child, so that row() finds
        // laid-out holders. With 12 seeded users, open(10) passes once the first page of 10 is
        // shown.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return screen;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so
        // callers use only rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
        // Twelve one-sided likes give a first page of 10, with 2 left for the next page.
        connections("page", 12, 0);
        MyConnectionActivity_ screen = open(10);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // a slow drag: each step that shows the last row scrolls on while the page is on its way
        while (list.canScrollVertically(1)) list.scrollBy(0, 20);
        // Leaves the loop once the second page has changed the count away from 10.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() != 10);
        // A further long scroll after the second page arrives must not fetch again. The loading
        // dialog closes and the count stays exactly 12.
        list.scrollBy(0, 10000);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void unmatchRemovesTheRowAfterABroadcastRemovedAnother() throws Exception {
        // All four users are mutual, so the list starts as [unmatch0, unmatch1, unmatch2,
        // unmatch3].
        List<AuthenticationModel> others = connections("unmatch", 4, 4);
        MyConnectionActivity_ screen = open(4);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The "unmatch" broadcast carries unmatch1's id, which leaves [unmatch0, unmatch2,
        // unmatch3].
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("unmatch").putExtra("user_id", others.get(1).getId()));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // After the broadcast, position 1 is unmatch2. The dialog needs llFake tapped before
        // tvUnmatch.
        row(list, 1).findViewById(R.id.imgUnmatch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llFake).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUnmatch).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Removing unmatch2 leaves unmatch0 and unmatch3 in their original order.
        assertEquals("[unmatch0, unmatch3]", names(list).toString());
    }

    @Test
    public void rowsOpenTheDetailTheChatOrTheSubscriptionOffer() throws Exception {
        List<AuthenticationModel> others = connections("rows", 2, 1);
        MyConnectionActivity_ screen = open(2);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Tapping the row of the mutual user rows0 starts UserDetailActivity_ with that user's id
        // as "user_id".
        row(list, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(others.get(0).getId(), detail.getStringExtra("user_id"));
        row(list, 0).findViewById(R.id.imgChat).performClick();
        assertEquals(ChatDetailActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // rows1 is not mutual. Tapping its chat icon starts no chat and shows a dialog whose
        // tvSubscribenow opens ManageSubsriptionActivity_ with the MESSAGE subscription type.
        row(list, 1).performClick();
        row(list, 1).findViewById(R.id.imgChat).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSubscribenow) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubscribenow).performClick();
        Intent offer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManageSubsriptionActivity_.class.getName(), offer.getComponent().getClassName());
        assertSame(SubscriptionActivity.SubscriptionType.MESSAGE, offer.getSerializableExtra("subscription_type"));
    }
}
