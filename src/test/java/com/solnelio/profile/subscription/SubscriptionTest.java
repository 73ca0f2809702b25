/*
 * Tests the out-of-quota dialogs, the purchase screen they lead to, and the subscription history
 * list, all against one server started once for the class. logInAs() creates and logs in a user
 * with a unique email and returns a bare Host activity for the dialogs. subscribeNow() follows the
 * dialog into ManageSubsriptionActivity_ and waits for both lists. buy() arms IabHelper so that
 * the next purchase counts as paid, and quotas() reads the server's counts for the current user.
 */
package com.solnelio.profile.subscription;

import static com.solnelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.api.ApiFactory;
import com.solnelio.api.SwypeApi;
import com.solnelio.common.BaseActivity;
import com.solnelio.common.BaseDialogFragment;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.utils.billing.IabHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * A BaseActivity with nothing added, used only to host the dialogs BaseActivity can show.
     */
    public static class Host extends BaseActivity {
    }

    /**
     * The quota payload that is parsed into a CommanResponse and passed to each out-of-quota
     * dialog.
     */
    private static final String OUT_OF_QUOTA = "{\"timestamp\":60,\"current_timestamp\":0}";

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * Set by logInAs, and quotas() reads this user's id and token. Tests must call logInAs first.
     */
    private static AuthenticationModel user;

    private static Host logInAs(String email) throws Exception {
        user = TestSupport.newUser("Ama", email, "Female", 5.6, -0.2);
        TestSupport.logIn(user);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** Taps "subscribe now" in the dialog on screen and opens what it starts. */
    private static ManageSubsriptionActivity_ subscribeNow(Host host) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubscribenow).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        ManageSubsriptionActivity_ screen = Robolectric.buildActivity(ManageSubsriptionActivity_.class, next).setup().get();
        // Both lists are filled asynchronously, so the wait covers the bundle adapter and the plan
        // list.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rvBundle)).getAdapter() != null
                && screen.findViewById(R.id.rvInAppChild) != null);
        return screen;
    }

    private static CommanResponse quotas() throws Exception {
        return ApiFactory.getSwypeApi().getAvailableMessages(user.getId(), user.getAccessToken()).execute().body();
    }

    @Test
    public void subscribeNowWhenOutOfSuperLikesShowsTheSuperLikePlansAndTheBundles() throws Exception {
        Host host = logInAs("sub-plans@example.com");
        BaseDialogFragment fragment = new BaseDialogFragment();
        // commitNow attaches the fragment synchronously, so it can show its dialog on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        fragment.showOutOfSuperLikesDialog(new Gson().fromJson(OUT_OF_QUOTA, CommanResponse.class));
        ManageSubsriptionActivity_ screen = subscribeNow(host);
        assertEquals(screen.getString(R.string.super_like), ((TextView) screen.findViewById(R.id.tvLike)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvInAppChild)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvBundle)).getAdapter().getItemCount());
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tlSubscription)).getTabCount());
    }

    @Test
    public void unpaidPlanSaysTryAgainAndClosesWithoutTheServer() throws Exception {
        Host host = logInAs("sub-unpaid@example.com");
        host.showOutOfLikesDialog(new Gson().fromJson(OUT_OF_QUOTA, CommanResponse.class));
        ManageSubsriptionActivity_ screen = subscribeNow(host);
        RecyclerView plans = screen.findViewById(R.id.rvInAppChild);
        // No paid purchase was armed, so tapping the first plan yields the please_try_again alert.
        plans.getChildAt(0).performClick();
        assertEquals(screen.getString(R.string.please_try_again), alertText());
        okAndFinish(screen);
        // A fresh user has 10 likes, and the count stays at 10 because nothing reached the server.
        assertEquals(10, quotas().getAvailableLike());
    }

    @Test
    public void paidPlanAndBundleAreConsumedAndCreditedByTheServer() throws Exception {
        Host host = logInAs("sub-paid@example.com");
        host.showOutOfLikesDialog(new Gson().fromJson(OUT_OF_QUOTA, CommanResponse.class));
        buy(subscribeNow(host), R.id.rvInAppChild, "likes_25");
        // The first plan credits 25 likes on top of the starting 10, giving 35.
        assertEquals(10 + 25, quotas().getAvailableLike());
        host.showOutOfLikesDialog(new Gson().fromJson(OUT_OF_QUOTA, CommanResponse.class));
        buy(subscribeNow(host), R.id.rvBundle, "bundle_small");
        CommanResponse quotas = quotas();
        // The three counts are compared as one string. Likes rise from 35 to 85, so the first
        // bundle adds 50.
        assertEquals("85 11 10", quotas.getAvailableLike() + " " + quotas.getAvailableSuperlike() + " " + quotas.getAvailableMessage());
    }

    private static void buy(ManageSubsriptionActivity_ screen, int list, String sku) {
        // Must be armed before the tap, so that the purchase started by that tap is reported as
        // paid for this sku.
        IabHelper.setNextPurchasePaid(sku);
        ((RecyclerView) screen.findViewById(list)).getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Thank you, your purchase was successful.", alertText());
        okAndFinish(screen);
    }

    @Test
    public void historyFromTheProfileTabPagesOnWithoutRepeats() throws Exception {
        logInAs("sub-history@example.com");
        SwypeApi api = ApiFactory.getSwypeApi();
        HashMap<String, Object> bought = new HashMap<>();
        // One request body is reused. Ten likes purchases are followed by a single bundle, which
        // gives 11 history entries.
        bought.put("user_id", Integer.valueOf(user.getId()));
        bought.put("price", "5");
        bought.put("like_qty", 25);
        for (int i = 0; i < 10; i++) api.purchaseLikes(user.getAccessToken(), bought).execute();
        bought.remove("like_qty");
        bought.put("superlike_qty", 5);
        bought.put("message_qty", 3);
        api.purchaseBundle(user.getAccessToken(), bought).execute();

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Tab index 3 holds the profile page with the history link, and the wait covers its lazy
        // creation.
        main.getViewPager().setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.tvSubscriptionHistory) != null);
        main.findViewById(R.id.tvSubscriptionHistory).performClick();
        SubscriptionHistoryActivity_ screen = Robolectric.buildActivity(SubscriptionHistoryActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvSubscriptionHistory);
        waitFor(() -> list.getChildCount() > 0);
        // The first row is the bundle, which was bought last.
        assertEquals("Subscription for  5  super likes , 3  messages",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvDesc)).getText().toString());
        list.scrollBy(0, 100);
        // The first page holds fewer than 11 entries, so scrolling must load more. A second scroll
        // after the load must not append anything, leaving exactly 11.
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        list.scrollBy(0, 100);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoData).getVisibility());
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void okAndFinish(ManageSubsriptionActivity_ screen) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }
}
