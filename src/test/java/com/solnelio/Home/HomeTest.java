/*
 * Drives the home card stack, the user detail screen and the main screen under Robolectric against
 * the local test server. Users are created on that server through TestSupport. Helpers find the
 * HomeFragment among the main screen's fragments, wait for the cards, read the top card's name and
 * swipe it with synthetic touches. idle advances the main looper clock so animations and delayed
 * posts run. Server state is read back with blocking ApiFactory calls: likeFrom reads the like
 * type in another user's feed, and likesLeft reads the remaining like quota.
 */
package com.solnelio.Home;

import static com.solnelio.TestSupport.logIn;
import static com.solnelio.TestSupport.newUser;
import static com.solnelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.Search.SearchFragment;
import com.solnelio.TestSupport;
import com.solnelio.api.ApiFactory;
import com.solnelio.chat.ChatDetailActivity_;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.profile.subscription.SubscriptionActivity;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.models.home.HomeUserModel;
import com.solnelio.utils.QuickBloxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * idleFor moves the paused looper clock forward, so tasks delayed by up to ms run as well as
     * those already due.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Keeps the last HomeFragment found, and returns null while the main screen holds none.
     */
    static HomeFragment homeOf(MainActivity_ main) {
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        return home;
    }

    static HomeFragment loadCards(MainActivity_ main) {
        HomeFragment cards = homeOf(main);
        // A second of looper time lets delayed work run before waitFor polls for the stack to
        // show.
        idle(1000);
        waitFor(() -> cards.cardStackView.getVisibility() == View.VISIBLE);
        return cards;
    }

    static String top(HomeFragment home) {
        // The card's name serves as the user's identity in these tests, since every created user
        // has a distinct name.
        return ((TextView) home.cardStackView.getTopView().findViewById(R.id.item_tourist_spot_card_name)).getText().toString();
    }

    /** Drags the top card by (dx, dy) px and lets it go; no move is a tap. */
    static void drag(HomeFragment home, float dx, float dy) {
        View card = home.cardStackView.getTopView();
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the gesture is a single jump from 100,100. The
        // tests use ±2000 px to throw the card well off screen.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        // A second of looper time lets the swipe animation end and the next card settle.
        idle(1000);
    }

    /** The like type the viewer's own card of that user shows (0 none, 1 like, 2 super like). */
    static int likeFrom(AuthenticationModel user, AuthenticationModel viewer) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", viewer.getId());
        map.put("skip", 0);
        try {
            for (HomeUserModel m : ApiFactory.getSwypeApi().getHomeUsers(viewer.getAccessToken(), map).execute().body().getData()) {
                if (String.valueOf(m.getId()).equals(user.getId())) return m.getLike_type();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    static int likesLeft(AuthenticationModel me) {
        try {
            // The remaining like quota that the server reports for this user.
            return ApiFactory.getSwypeApi().getAvailableMessages(me.getId(), me.getAccessToken()).execute().body().getAvailableLike();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void swipesAndButtonsLikeSuperLikeOrPassAndTheQuotaAnswerOpensItsDialog() throws Exception {
        AuthenticationModel me = newUser("Zoe", "zoe.home8@mail.example.com", "female", 40.7, -74.0);
        Map<String, AuthenticationModel> men = new HashMap<>();
        // All five are placed 0.01° of latitude away, close enough to fill her first page.
        for (String name : new String[]{"Al", "Bo", "Cy", "Di", "Ed"}) {
            men.put(name, newUser(name, name + ".home8@mail.example.com", "male", 40.71, -74.0));
        }
        logIn(me);
        HomeFragment home = loadCards(Robolectric.buildActivity(MainActivity_.class).setup().get());
        // Each name is read before the action that consumes its card: right swipe, up swipe, left
        // swipe, then the like button.
        String right = top(home);
        drag(home, 2000, 0);
        String up = top(home);
        drag(home, 0, -2000);
        String left = top(home);
        drag(home, -2000, 0);
        String likeButton = top(home);
        home.likeButton.performClick();
        idle(1000);
        // Expected like types in that order: the right swipe likes (1), the up swipe super likes
        // (2), the left swipe passes (0) and the button likes (1). waitFor polls because the likes
        // reach the server asynchronously.
        waitFor(() -> "1 2 0 1".equals(likeFrom(me, men.get(right)) + " " + likeFrom(me, men.get(up)) + " "
                + likeFrom(me, men.get(left)) + " " + likeFrom(me, men.get(likeButton))));
        // one super like a day: the second one comes back with the out-of-superlikes dialog
        String superLikeButton = top(home);
        home.superLikeButton.performClick();
        idle(1000);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cpSuperlikes) != null);
        // A refused super like leaves the same card on top.
        assertEquals(superLikeButton, top(home));
        home.ignoreButton.performClick();
        idle(1000);
        // The ignore button records a pass as 0. With all five cards used, the remaining top view
        // is hidden.
        assertEquals(0, likeFrom(me, men.get(superLikeButton)));
        assertEquals(View.GONE, home.cardStackView.getTopView().getVisibility());
    }

    @Test
    public void nextPageGoesOnAfterTheSwipedCardsAndTheLikeQuotaOpensItsDialog() throws Exception {
        AuthenticationModel me = newUser("Una", "una.page8@mail.example.com", "female", 40.7, -74.0);
        // Eleven candidates, so after ten right swipes one is left to arrive on the next page.
        for (int i = 0; i < 11; i++) {
            newUser("Guy" + i, "guy" + i + ".page8@mail.example.com", "male", 40.71, -74.0);
        }
        logIn(me);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        HomeFragment home = loadCards(controller.get());
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 10; i++) {
            // add returns false for a name already seen, so any repeated card fails here.
            assertTrue(seen.add(top(home)));
            drag(home, 2000, 0);
        }
        waitFor(() -> home.cardStackView.getTopView().getVisibility() == View.VISIBLE);
        String last = top(home);
        assertTrue(seen.add(last));
        // Ten right swipes spend the whole quota. Waiting for zero makes sure the server counted
        // them before the button tries an eleventh like.
        waitFor(() -> likesLeft(me) == 0);
        // ten likes a day: the eleventh comes back with the out-of-likes dialog
        home.likeButton.performClick();
        idle(1000);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cpLikes) != null);
        assertEquals(last, top(home));
        // back on the tab later: a fresh first page, without the liked ones
        controller.get().getViewPager().setCurrentItem(1);
        controller.get().getViewPager().setCurrentItem(0);
        idle(1000);
        waitFor(() -> home.progressBar.getVisibility() == View.GONE);
        assertEquals(last, top(home));
        // Only the last, unliked card remains visible in the reloaded stack.
        assertEquals(1, home.cardStackView.getChildCount() - countGone(home));
    }

    /**
     * Counts stack children that were hidden after being swiped away.
     */
    static int countGone(HomeFragment home) {
        int gone = 0;
        for (int i = 0; i < home.cardStackView.getChildCount(); i++) {
            if (home.cardStackView.getChildAt(i).getVisibility() == View.GONE) gone++;
        }
        return gone;
    }

    @Test
    public void aCardOpensTheUserAndALikeThereDropsOnlyThatCard() throws Exception {
        AuthenticationModel me = newUser("Ivy", "ivy.detail8@mail.example.com", "female", 40.7, -74.0);
        for (int i = 0; i < 11; i++) {
            newUser("Jo" + i, "jo" + i + ".detail8@mail.example.com", "male", 40.71, -74.0);
        }
        logIn(me);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        HomeFragment home = loadCards(controller.get());
        String passed = top(home);
        drag(home, -2000, 0);
        // a first look at the next user, back without a like
        drag(home, 0, 0);
        // Discards the detail intent the tap started, then cycles the main screen to the
        // background and back, as when returning without acting.
        shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().restart().start().resume();
        String liked = top(home);
        // The child under the top card, which must be on top once the liked card has been dropped.
        View second = home.cardStackView.getChildAt(1);
        String next = ((TextView) second.findViewById(R.id.item_tourist_spot_card_name)).getText().toString();
        drag(home, 0, 0);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), open.getComponent().getClassName());
        // The main screen is backgrounded while the detail screen is built from the captured
        // intent. It comes back only after the like is confirmed.
        controller.pause().stop();
        UserDetailActivity_ detail = Robolectric.buildActivity(UserDetailActivity_.class, open).setup().get();
        // The name view holds the name followed by more text, so only the first word is compared.
        waitFor(() -> liked.equals(detail.nameView.getText().toString().split(" ")[0]));
        detail.likeLayout.performClick();
        waitFor(() -> detail.getString(R.string.liked).equals(detail.likeButton.getText().toString()));
        controller.restart().start().resume();
        idle(100);
        assertEquals(next, top(home));
        // the rest of the page, then the next one
        java.util.Set<String> seen = new java.util.HashSet<>(java.util.Arrays.asList(passed, liked));
        // Eight more passes plus the passed and liked cards use up the ten seen on the first page.
        // The card that follows must come from the next page.
        for (int i = 0; i < 8; i++) {
            assertTrue(seen.add(top(home)));
            drag(home, -2000, 0);
        }
        waitFor(() -> home.cardStackView.getTopView().getVisibility() == View.VISIBLE);
        assertTrue(seen.add(top(home)));
    }

    @Test
    public void userDetailShowsPhotosAndProfileLikesReportsAndOpensChatOrMessagePlans() throws Exception {
        AuthenticationModel me = newUser("Nia", "nia.detail8@mail.example.com", "female", 40.7, -74.0);
        AuthenticationModel oli = newUser("Oli", "oli.detail8@mail.example.com", "male", 40.71, -74.0);
        ImageUploadModel photos = new ImageUploadModel();
        photos.setUser_id(oli.getId());
        for (int i = 1; i <= 2; i++) {
            ImageUploadModel.Image_Array photo = new ImageUploadModel.Image_Array();
            photo.setOrder_number(i);
            photo.setImage_name("p" + i + ".jpg");
            photos.getImage_arrayList().add(photo);
        }
        ApiFactory.getSwypeApi().uploadImages(photos).execute();
        logIn(me);
        // The detail screen is opened directly, with only the user id extra.
        UserDetailActivity_ detail = Robolectric.buildActivity(UserDetailActivity_.class,
                new Intent().putExtra("user_id", oli.getId())).setup().get();
        waitFor(() -> detail.nameView.getText().toString().startsWith("Oli , "));
        // The users sit 0.01° of latitude apart, which the screen shows as 1 mi.
        assertTrue(detail.distanceView.getText().toString().endsWith(" 1 mi."));
        assertEquals("male", detail.genderView.getText().toString());
        // Two uploaded photos give two pager pages, two dots and two thumbnails.
        assertEquals(2, detail.imagePager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) detail.findViewById(R.id.tlImageDots)).getTabCount());
        assertEquals(2, detail.thumbnailList.getAdapter().getItemCount());

        detail.likeLayout.performClick();
        // The like control disables itself once the like has gone through.
        waitFor(() -> !detail.likeLayout.isEnabled());
        assertEquals(1, likeFrom(me, oli));

        // no messages left: the plans for messages
        View chat = detail.findViewById(R.id.llChat);
        chat.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvSubscribenow) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubscribenow).performClick();
        Intent plans = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubscriptionActivity.SubscriptionType.MESSAGE, plans.getSerializableExtra("subscription_type"));
        Map<String, Object> buy = new HashMap<>();
        buy.put("message_qty", 5);
        // Buying five messages on the server is what lets the same tap open the chat instead of
        // the plans dialog.
        ApiFactory.getSwypeApi().purchaseMessages(me.getAccessToken(), buy).execute();
        chat.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(oli.getQuickbloxId(), open.getStringExtra("qb_id"));

        shadowOf(detail).clickMenuItem(R.id.menu_report);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.llSpam).performClick();
        report.findViewById(R.id.tvSubmit).performClick();
        // Submitting the report replaces its dialog with another one that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != report && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainScreenLogsIntoChatShowsOnlineMatchesAndGoesToChatOnPush() throws Exception {
        AuthenticationModel me = newUser("Mia", "mia.main8@mail.example.com", "female", 40.7, -74.0);
        AuthenticationModel ben = newUser("Ben", "ben.main8@mail.example.com", "male", 40.71, -74.0);
        // Likes in both directions make the two a match, so the other user ends up in the chat
        // roster after chat login.
        TestSupport.like(me, ben, 1);
        TestSupport.like(ben, me, 1);
        logIn(me);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        int benQb = Integer.parseInt(ben.getQuickbloxId());
        waitFor(() -> QuickBloxManager.getInstance().roster != null && QuickBloxManager.getInstance().roster.contains(benQb));
        TabLayout tabs = main.findViewById(R.id.tablayout);
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgLogo).getVisibility());

        // Ben's app lets Mia see him, and he comes online
        QBServer.subscribe(benQb, Integer.parseInt(me.getQuickbloxId()), true);
        QBUser benQbUser = new QBUser(ben.getEmail(), "QUICKBLOX_USER_PASSWORD");
        QBServer.chatLogin(benQbUser);
        main.getViewPager().setCurrentItem(1);
        waitFor(() -> main.getOnlineUsers().size() == 1);
        assertEquals(main.getString(R.string.search), ((android.widget.TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        SearchFragment search = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) search = (SearchFragment) f;
        }
        RecyclerView row = search.getView().findViewById(R.id.rvUsers);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(1, row.getAdapter().getItemCount());

        // Delivering a new intent to the running main screen moves it to the third tab.
        controller.newIntent(new Intent(main, MainActivity_.class));
        assertEquals(2, main.getViewPager().getCurrentItem());
        // The first back press leaves the screen open, and only the second finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // opened from a chat notification: loading until chat login, then the chat tab
        MainActivity_ fromPush = Robolectric.buildActivity(MainActivity_.class, new Intent().putExtra("chat_message", true)).setup().get();
        // Opened with chat_message, the screen ends on the chat tab once chat login completes,
        // with the loading dialog closed.
        waitFor(() -> fromPush.getViewPager().getCurrentItem() == 2);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fromAChatPushTheLoadingEndsWithNoMatchOrNoServer() throws Exception {
        logIn(newUser("Liv", "liv.push8@mail.example.com", "female", 40.7, -74.0));
        Intent push = new Intent().putExtra("chat_message", true);
        Robolectric.buildActivity(MainActivity_.class, push).setup();
        // The push intent is tried first with the server up and no match, then with the server
        // stopped. The loading must end in both cases.
        waitFor(() -> !TestSupport.loading());
        TestSupport.stopServer();
        HomeFragment home = homeOf(Robolectric.buildActivity(MainActivity_.class, push).setup().get());
        idle(1000);
        waitFor(() -> !TestSupport.loading() && home.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void aLikeWithAnExpiredSessionSaysSoOnTheUserAndLogsOutOnTheCards() throws Exception {
        logIn(newUser("Eva", "eva.expired8@mail.example.com", "female", 40.7, -74.0));
        AuthenticationModel rex = newUser("Rex", "rex.expired8@mail.example.com", "male", 40.71, -74.0);
        newUser("Sam", "sam.expired8@mail.example.com", "male", 40.71, -74.0);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        HomeFragment home = loadCards(main);
        UserDetailActivity_ detail = Robolectric.buildActivity(UserDetailActivity_.class,
                new Intent().putExtra("user_id", rex.getId())).setup().get();
        waitFor(() -> detail.nameView.getText().toString().startsWith("Rex"));
        // Restarting the server leaves the stored access token unknown to it, and the like request
        // then reports an expired session.
        TestSupport.stopServer();
        TestSupport.startServer();
        detail.likeLayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Your session has expired. Please log in again.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // On the card stack, the same expired session ends with the main screen finishing.
        drag(home, 2000, 0);
        waitFor(main::isFinishing);
    }
}
