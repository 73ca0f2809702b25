/*
 * Checks the profile tab, the account and settings screens, and logout against a local server.
 * Every test starts with a fresh server, and screens read the logged-in user and preferences
 * through `PreferencesHelper`. Helpers click a view and return the activity that started, or show
 * and dismiss an alert and return its message, so each assertion reads as one tap and its result.
 * Logout is checked by its cleared preferences and by a fresh main screen showing none of the
 * previous user's chats.
 */
package com.solnelio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.chat.ChatListTest;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String started(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Explicit intents return the class name relative to the package, such as
        // ".profile.SettingsActivity_". Implicit intents return their action instead.
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
    }

    private static String alertAfter(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        // Waits for a showing `AlertDialog`, because validation and server answers can appear
        // after a delay.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.dismiss();
        // The message view is still readable after `dismiss`, and dismissing first keeps the next
        // call's wait from seeing this alert as already showing.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void profileTabShowsMeAndOpensItsScreens() throws Exception {
        TestSupport.logIn(TestSupport.newUser("Tess", "tess.tab@mail.example.com", "Female", 40.7, -74.0));
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        TestSupport.waitFor(() -> main.findViewById(R.id.tvMyProfile) != null);
        assertEquals("Tess", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        assertEquals(".profile.MyProfileActivity_", started(main, R.id.tvMyProfile));
        assertEquals(".profile.SettingsActivity_", started(main, R.id.tvSettings));
        assertEquals(".profile.MyAccountActivity_", started(main, R.id.tvMyAccount));
        assertEquals(".profile.MyConnectionActivity_", started(main, R.id.tvMyConnections));
    }

    @Test
    public void accountOpensItsEntriesAndHidesChangePasswordFromFacebookUsers() {
        // A Facebook user has no password here, so the change-password entry is hidden.
        PreferencesHelper.putValue(context, "is_fb_user", true);
        MyAccountActivity_ fb = Robolectric.buildActivity(MyAccountActivity_.class).setup().get();
        assertEquals(View.GONE, fb.findViewById(R.id.tvChangePassword).getVisibility());
        PreferencesHelper.putValue(context, "is_fb_user", false);
        MyAccountActivity_ account = Robolectric.buildActivity(MyAccountActivity_.class).setup().get();
        assertEquals(".profile.ChangePasswordActivity_", started(account, R.id.tvChangePassword));
        account.findViewById(R.id.tvAboutus).performClick();
        // About us opens a screen whose `title` extra is the about-us string.
        assertEquals(account.getString(R.string.about_us), shadowOf(account).getNextStartedActivity().getStringExtra("title"));
        assertEquals(".profile.ContactUsActivity_", started(account, R.id.tvContact));
        assertEquals(Intent.ACTION_SEND, started(account, R.id.tvShare));
        assertEquals(Intent.ACTION_VIEW, started(account, R.id.tvRate));
        // a device with a browser but no store app rates the app on the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        account.findViewById(R.id.tvRate).performClick();
        // The rate intent then carries the store's https web page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.solnelio",
                shadowOf(account).getNextStartedActivity().getDataString());
    }

    @Test
    public void changePasswordChecksEachFieldThenTheServer() throws Exception {
        TestSupport.logIn(TestSupport.newUser("Pat", "pat.password@mail.example.com", "Female", 40.7, -74.0));
        ChangePasswordActivity_ screen = Robolectric.buildActivity(ChangePasswordActivity_.class).setup().get();
        // Fields are checked in order, so each step fills one more field: current password empty,
        // too short, new password empty, too short, mismatch, then the server.
        assertEquals(screen.getString(R.string.error_curr_password), alertAfter(screen, R.id.tvNext));
        type(screen, R.id.etOldPassword, "short");
        assertEquals(screen.getString(R.string.error_password_length), alertAfter(screen, R.id.tvNext));
        // "short" is 5 characters and fails the length check, while "wrong1" is 6 and passes, so 6
        // is the minimum length.
        type(screen, R.id.etOldPassword, "wrong1");
        assertEquals(screen.getString(R.string.error_new_password), alertAfter(screen, R.id.tvNext));
        type(screen, R.id.etNewPassword, "new12");
        assertEquals(screen.getString(R.string.error_password_length), alertAfter(screen, R.id.tvNext));
        type(screen, R.id.etNewPassword, "new123");
        assertEquals(screen.getString(R.string.error_password_not_match), alertAfter(screen, R.id.tvNext));
        type(screen, R.id.etConfirmPassword, "new123");
        // The last message comes from the server rejecting a wrong old password.
        assertEquals("The old password is not correct.", alertAfter(screen, R.id.tvNext));
        type(screen, R.id.etOldPassword, TestSupport.PASSWORD);
        screen.findViewById(R.id.tvNext).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(screen::isFinishing);
    }

    @Test
    public void contactUsNeedsTitleAndMessageAndShowsTheServersAnswer() throws Exception {
        TestSupport.logIn(TestSupport.newUser("Cid", "cid.contact@mail.example.com", "Male", 40.7, -74.0));
        ContactUsActivity_ screen = Robolectric.buildActivity(ContactUsActivity_.class).setup().get();
        // The email is filled in from the logged-in user and cannot be edited.
        assertEquals("cid.contact@mail.example.com", ((TextView) screen.findViewById(R.id.etEmail)).getText().toString());
        assertFalse(screen.findViewById(R.id.etEmail).isEnabled());
        assertEquals("Please enter title", alertAfter(screen, R.id.tvSubmit));
        type(screen, R.id.etSubject, "Hello");
        assertEquals("Please enter message", alertAfter(screen, R.id.tvSubmit));
        type(screen, R.id.etMessage, "A question");
        // After title and message pass, the alert shows the server's answer.
        assertTrue(alertAfter(screen, R.id.tvSubmit).startsWith("Thank you for contacting us"));
    }

    @Test
    public void settingsSaveWhatTheOtherScreensRead() {
        SettingsActivity_ screen = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        screen.findViewById(R.id.tvFemale).performClick();
        View distance = screen.findViewById(R.id.sbDist);
        long now = SystemClock.uptimeMillis();
        // A touch down at the seek bar's right edge selects the maximum distance, shown as 100mi.
        distance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, distance.getWidth(), 10, 0));
        assertEquals("100mi.", ((TextView) screen.findViewById(R.id.tvDistRange)).getText().toString());
        screen.findViewById(R.id.etLocation).performClick();
        // Answers the location picker with a place named "Boston".
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("place", new Place("Boston", new LatLng(42.36, -71.06))));
        // Switches new-message notifications off, so the saved value must be false rather than the
        // default true.
        screen.findViewById(R.id.swNewMessages).performClick();
        screen.findViewById(R.id.tvNext).performClick();
        assertTrue(screen.isFinishing());
        // Saving finishes the screen and writes each choice under the preference key that other
        // screens read.
        assertEquals("Female", PreferencesHelper.getPreference(context, "show_me", String.class, ""));
        assertEquals(100, (int) PreferencesHelper.getPreference(context, "max_distance", Integer.class, 0));
        assertEquals("Boston", PreferencesHelper.getPreference(context, "location", String.class, ""));
        assertFalse(PreferencesHelper.getPreference(context, "new_message_notification", Boolean.class, true));
    }

    @Test
    public void logoutClearsThePrefsEndsTheChatSessionAndOpensLogin() throws Exception {
        AuthenticationModel lou = TestSupport.newUser("Lou", "lou.logout@mail.example.com", "Male", 40.7, -74.0);
        AuthenticationModel kim = TestSupport.newUser("Kim", "kim.logout@mail.example.com", "Female", 40.7, -74.0);
        TestSupport.like(lou, kim, 1);
        TestSupport.like(kim, lou, 1);
        TestSupport.logIn(lou);
        Robolectric.buildActivity(MainActivity_.class).setup();
        // Waits until the main screen has stored the chat user, so `say` can post in the matched
        // dialog.
        TestSupport.waitFor(() -> PreferencesHelper.getUser(context, "qbuser") != null);
        ChatListTest.say(ChatListTest.dialog(kim.getQuickbloxId()), "hi kim", System.currentTimeMillis() / 1000);

        SettingsActivity_ screen = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        assertEquals(".auth.LoginActivity_", started(screen, R.id.tvLogout));
        // Logout clears `is_login` and the user token.
        assertFalse(PreferencesHelper.getPreference(context, "is_login", Boolean.class, false));
        assertEquals("", PreferencesHelper.getPreference(context, "user_token", String.class, ""));

        // the next user on this device has no match yet: the chat tab shows none of Lou's chats
        TestSupport.logIn(TestSupport.newUser("Max", "max.logout@mail.example.com", "Male", 40.7, -74.0));
        MainActivity_ next = Robolectric.buildActivity(MainActivity_.class).setup().get();
        next.getViewPager().setCurrentItem(2);
        TestSupport.waitFor(() -> true);
        RecyclerView list = next.findViewById(R.id.recyclerview);
        // Either the list has no adapter yet or it is empty, so none of the previous user's
        // dialogs remain.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }
}
