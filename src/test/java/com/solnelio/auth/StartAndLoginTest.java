/*
 * Drives the app's start and sign-in screens under Robolectric, with a local test server started
 * before and stopped after every test through TestSupport. Each test builds an activity and clicks
 * views by id. It then checks the next activity started, the text of the latest dialog, or values
 * stored through PreferencesHelper. Helpers fire the Facebook success callback through private
 * fields and finish the splash video by hand, so the routing can be read from the intent that
 * follows. Preferences and server state carry over between the steps of one test, so later steps
 * depend on earlier ones, such as logging out before the splash is checked again.
 */
package com.solnelio.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.Home.IntroActivity_;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseDialogFragment;
import com.solnelio.common.SplashActivity_;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.profile.SettingsActivity_;
import com.solnelio.profile.subscription.ManageSubsriptionActivity_;
import com.solnelio.profile.subscription.SubscriptionActivity;
import com.solnelio.utils.FacebookLoginHelper;
import com.solnelio.utils.PreferencesHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Pairs with stopServer in tearDown; the routing test also calls this pair in the middle of a
     * test to drop the server's state.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads with "" as the default, so a missing key and an empty value assert the same way.
     */
    private static String pref(String key) {
        return PreferencesHelper.getPreference(app(), key, String.class, "");
    }

    /**
     * Polls because some starts happen only after a background network answer. It peeks, so the
     * intent stays queued and a later getNextStartedActivity can still read its extras.
     */
    private static String startedBy(android.app.Activity activity) {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    /** Where the Facebook SDK's sign-in ends: FacebookLoginHelper's listener gets the token. */
    private static void facebookHandsToken(LoginActivity_ login, String token) throws Exception {
        // Reaches the private facebookHelper field and the listener inside it, then calls
        // onFacebookSuccess directly, skipping the SDK's own sign-in; renaming either field breaks
        // this helper.
        Field helper = LoginActivity.class.getDeclaredField("facebookHelper");
        Field listener = FacebookLoginHelper.class.getDeclaredField("listener");
        helper.setAccessible(true);
        listener.setAccessible(true);
        // The token carries only the email permission and null dates. The picture URL is built
        // from ApiFactory's base URL, so it points at the same server the app talks to.
        AccessToken accessToken = new AccessToken(token, "app", "fb-user", Collections.singleton("email"), null, null, null, null, null);
        ((FacebookLoginHelper.FacebookLoginListener) listener.get(helper.get(login))).onFacebookSuccess(accessToken, ApiFactory.getBaseUrl() + "fb-user/picture");
    }

    /**
     * Fires the video's completion listener with a null player and reads the start at once,
     * without waiting, so the routing must happen inside the completion handler. Each call builds
     * a new splash, so it re-reads the current session preferences.
     */
    private static String nextAfterSplashVideo() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        VideoView video = splash.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void introPagesThroughToLoginOrClosesWhenOpenedAsHelp() {
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager_intro);
        intro.findViewById(R.id.tvNext).performClick();
        intro.findViewById(R.id.tvNext).performClick();
        // Two clicks from page 0 land on index 2, the last page; the third click leaves the pager.
        assertEquals(2, pager.getCurrentItem());
        intro.findViewById(R.id.tvNext).performClick();
        assertEquals(LoginActivity_.class.getName(), startedBy(intro));
        // Read with default true, so this passes only if the intro wrote false.
        assertTrue(!PreferencesHelper.getPreference(app(), "new_user", Boolean.class, true));

        // With the help extra, the same click on the last page finishes the screen instead of
        // starting login.
        IntroActivity_ help = Robolectric.buildActivity(IntroActivity_.class, new Intent().putExtra("help", true)).setup().get();
        ((ViewPager) help.findViewById(R.id.viewpager_intro)).setCurrentItem(2);
        help.findViewById(R.id.tvNext).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void emailLoginShowsTheServersRefusalOrStoresTheSession() throws Exception {
        // The account must exist on the server first, so the wrong password is refused by the
        // server and not by local checks.
        AuthenticationModel user = TestSupport.newUser("Gus", "gus.login@mail.example.com", "Male", 42.3, -71.0);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("gus.login@mail.example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong1");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("Invalid email or password.", SignUpTest.alert());

        ((EditText) login.findViewById(R.id.etPassword)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(MainActivity_.class.getName(), startedBy(login));
        assertTrue(PreferencesHelper.getPreference(app(), "is_login", Boolean.class, false));
        assertEquals(user.getAccessToken(), pref("user_token"));
        assertEquals("gus.login@mail.example.com", pref("user_email"));
    }

    @Test
    public void facebookTokenOpensPrefilledSignUpForNewUsersAndHomeForKnownOnes() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // An unknown token leads to sign-up. The intent carries the token, and step one hides the
        // password field.
        facebookHandsToken(login, "fb-token-new");
        assertEquals(Registration1Activity_.class.getName(), startedBy(login));
        // Works after startedBy because that helper only peeked at the queue.
        Intent toSignUp = shadowOf(login).getNextStartedActivity();
        assertEquals("fb-token-new", toSignUp.getStringExtra("user_token"));
        Registration1Activity_ step1 = Robolectric.buildActivity(Registration1Activity_.class, toSignUp).setup().get();
        assertEquals(android.view.View.GONE, step1.findViewById(R.id.etPassword).getVisibility());

        RegistrationModel known = new RegistrationModel();
        known.setName("Hal");
        known.setEmail("hal.fb@mail.example.com");
        known.setFb_access_token("fb-token-known");
        known.setSignUpMethod(2);
        QBUser qbUser = new QBUser("hal.fb@mail.example.com", "QUICKBLOX_USER_PASSWORD");
        qbUser.setEmail("hal.fb@mail.example.com");
        // The QuickBlox account is created first because the registration carries its id.
        known.setQuickblox_id(QBServer.signUp(qbUser).getId());
        // Registers through the API directly, so the server knows this Facebook token before the
        // second callback.
        AuthenticationModel hal = ApiFactory.getSwypeApi().register(known).execute().body().getData();
        facebookHandsToken(login, "fb-token-known");
        assertEquals(MainActivity_.class.getName(), startedBy(login));
        assertEquals(hal.getAccessToken(), pref("user_token"));
    }

    @Test
    public void forgotPasswordShowsTheAnswerAndClosesOnOk() throws Exception {
        TestSupport.newUser("Ida", "ida.forgot@mail.example.com", "Female", 42.3, -71.0);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgotpasswordActivity_ forgot = Robolectric.buildActivity(ForgotpasswordActivity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.etEmail)).setText(" ida.forgot@mail.example.com ");
        forgot.findViewById(R.id.tvSubmit).performClick();
        assertEquals("A new password has been sent to ida.forgot@mail.example.com.", SignUpTest.alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    /** A server that answers HTTP 200 with a body whose code is not 200: with and without a message. */
    @Test
    public void forgotPasswordShowsARefusalSentAsASuccessfulAnswer() throws Exception {
        // A one-element array lets the handler's body be swapped between requests, since the
        // lambda can only capture an effectively final reference.
        String[] body = {"{\"code\":404}"};
        // Port 0 lets the OS choose a free port, which is read back below for the API URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points the app's API at this server for the rest of the test.
        System.setProperty("swype.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            ForgotpasswordActivity_ forgot = Robolectric.buildActivity(ForgotpasswordActivity_.class).setup().get();
            ((EditText) forgot.findViewById(R.id.etEmail)).setText("nobody@mail.example.com");
            forgot.findViewById(R.id.tvSubmit).performClick();
            // A body with code 404 but no message falls back to the error_while_requesting string.
            assertEquals(forgot.getString(R.string.error_while_requesting), SignUpTest.alert());
            // Clears the recorded dialogs, so the next alert read cannot return the first refusal.
            ShadowDialog.reset();
            body[0] = "{\"code\":404,\"message\":\"No account with this e-mail.\"}";
            forgot.findViewById(R.id.tvSubmit).performClick();
            assertEquals("No account with this e-mail.", SignUpTest.alert());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void baseScreenGuardsLoginFiltersSpacesKeepsTheTokenAndShowsLoading() {
        LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        EditText password = screen.findViewById(R.id.etPassword);
        // Typing "a b" leaves the field empty rather than "ab", so input containing a space is
        // rejected whole, not stripped.
        password.setText("a b");
        assertEquals("", password.getText().toString());
        assertEquals(screen.getDeviceToken(), pref("device_token"));
        screen.showLoading(screen);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.dismissProgress();
        assertTrue(!loading.isShowing());
        // requireLogin both finishes the screen and starts login.
        screen.requireLogin();
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity_.class.getName(), startedBy(screen));
    }

    @Test
    public void fragmentDialogsCountDownAndAnUnauthorisedAnswerLogsOut() {
        LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        BaseDialogFragment fragment = new BaseDialogFragment();
        // commitNow attaches the fragment synchronously, so it has an activity before its dialogs
        // are shown.
        screen.getSupportFragmentManager().beginTransaction().add(fragment, "base").commitNow();
        // 7322 s = 7200 + 120 + 2, that is 2 h 2 min 2 s; the check leaves the last digit open in
        // case the countdown has ticked.
        CommanResponse wait = new Gson().fromJson("{\"timestamp\":7322,\"current_timestamp\":0}", CommanResponse.class);
        fragment.showOutOfLikesDialog(wait);
        shadowOf(Looper.getMainLooper()).idle();
        // The first dialog is dismissed with Later before the super-like one is opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLater).performClick();
        fragment.showOutOfSuperLikesDialog(wait);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = (TextView) ((TextSwitcher) dialog.findViewById(R.id.tsTime)).getCurrentView();
        assertTrue(time.getText().toString().startsWith("02:02:0"));
        dialog.findViewById(R.id.tvSubscribenow).performClick();
        Intent subscribe = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManageSubsriptionActivity_.class.getName(), subscribe.getComponent().getClassName());
        // The super-like dialog asks for SUPERLIKE; the likes dialog in the last test asks for
        // LIKE.
        assertEquals(SubscriptionActivity.SubscriptionType.SUPERLIKE, subscribe.getSerializableExtra("subscription_type"));

        PreferencesHelper.putValue(app(), "user_token", "old-token");
        // An answer with authorized false clears the stored token and sends the screen to login.
        fragment.logoutIfUnauthorized(new Gson().fromJson("{\"authorized\":false}", CommanResponse.class));
        assertEquals("", pref("user_token"));
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity_.class.getName(), startedBy(screen));
    }

    private static void logInByEmail(String email) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(TestSupport.PASSWORD);
        // Clears any queued starts, so the check below reads the start caused by this click.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(MainActivity_.class.getName(), startedBy(login));
    }

    @Test
    public void splashRoutesBySessionAcrossLogoutsAndLoginsAgain() throws Exception {
        TestSupport.newUser("Ros", "ros.route@mail.example.com", "Male", 42.3, -71.0);
        // With no new_user flag stored, the splash opens the intro.
        assertEquals(IntroActivity_.class.getName(), nextAfterSplashVideo());
        PreferencesHelper.putValue(app(), "new_user", false);
        assertEquals(LoginActivity_.class.getName(), nextAfterSplashVideo());
        logInByEmail("ros.route@mail.example.com");
        assertEquals(MainActivity_.class.getName(), nextAfterSplashVideo());

        // Logging out from settings must clear the session, so the next splash opens login.
        Robolectric.buildActivity(SettingsActivity_.class).setup().get().findViewById(R.id.tvLogout).performClick();
        assertEquals(LoginActivity_.class.getName(), nextAfterSplashVideo());
        logInByEmail("ros.route@mail.example.com");
        assertEquals(MainActivity_.class.getName(), nextAfterSplashVideo());

        // a restarted server no longer knows the token: the main screen's first call answers 401
        TestSupport.stopServer();
        // After the restart the stored token is unknown to the server.
        TestSupport.startServer();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Runs a second of delayed main-thread work, so the first request is sent and its failure
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(main::isFinishing);
        assertEquals(LoginActivity_.class.getName(), nextAfterSplashVideo());
    }

    @Test
    public void loginWithoutEmailAsksForOne() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.tvLogin).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.error_email), message.getText().toString());
    }

    @Test
    public void outOfLikesDialogCountsDownTheRestOfTheDay() {
        LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // likes come back 1 day 1 h 1 min 1 s from now; whole days are dropped
        screen.showOutOfLikesDialog(new Gson().fromJson("{\"timestamp\":90061,\"current_timestamp\":0}", CommanResponse.class));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = (TextView) ((TextSwitcher) dialog.findViewById(R.id.tsTime)).getCurrentView();
        // 90061 s = 86400 + 3600 + 60 + 1; dropping the day leaves 01:01:01, and the last digit is
        // left open in case of a tick.
        assertTrue(time.getText().toString().startsWith("01:01:0"));
        dialog.findViewById(R.id.tvSubscribenow).performClick();
        Intent subscribe = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManageSubsriptionActivity_.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(SubscriptionActivity.SubscriptionType.LIKE, subscribe.getSerializableExtra("subscription_type"));
    }
}
