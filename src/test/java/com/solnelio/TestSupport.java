/*
 * Fixtures shared by the test classes. startServer must run before any request, because it
 * publishes the server's address as a system property; stopServer ends the server. newUser, like
 * and logIn create accounts, likes and a logged-in state, so a test can open any screen with real
 * data behind it. waitFor is how tests wait for answers from background threads: it keeps draining
 * the main looper until a condition holds or ten seconds pass.
 */
package com.solnelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.api.ApiFactory;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.stubserver.StubServer;
import com.solnelio.utils.PreferencesHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Shared by the app's tests: the stand-in server, waiting for answers, and made-up users. */
public final class TestSupport {

    /**
     * One password for every server account made here; tests type it back at the login screen.
     */
    public static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Starts the stand-in backend on a free port and points the app at it. */
    public static void startServer() throws Exception {
        // Port 0 lets StubServer choose a free port, and the port it returns builds the base URL.
        // Retrofit requires a base URL to end with a slash.
        System.setProperty("swype.api.url", "http://127.0.0.1:" + StubServer.start(0) + "/");
    }

    public static void stopServer() {
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds; server answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before the check runs callbacks that other threads posted. Because the check
            // comes before the deadline test, a condition that is already true never times out.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short real sleep lets network threads make progress between looper drains. An
                // interrupt turns into a test failure.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a loading dialog shows. */
    public static boolean loading() {
        // Counts only progress dialogs that are still showing, among all dialogs ShadowDialog has
        // recorded.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /**
     * A user signed up as sign-up step 2 does it: on QuickBlox with the app's password, then on the
     * server with that QuickBlox id. The e-mail must be new in this JVM (the stores live on).
     */
    public static AuthenticationModel newUser(String name, String email, String gender, double lat, double lng) throws Exception {
        // The QuickBlox login is the e-mail itself, paired with the fixed password literal.
        QBUser qbUser = new QBUser(email, "QUICKBLOX_USER_PASSWORD");
        qbUser.setEmail(email);
        qbUser.setFullName(name);
        RegistrationModel model = new RegistrationModel();
        model.setName(name);
        model.setEmail(email);
        model.setPassword(PASSWORD);
        model.setGender(gender);
        model.setDob("1998-4-12");
        // Coordinates are sent as strings; for example, -74.006 becomes "-74.006".
        model.setLatitude(String.valueOf(lat));
        model.setLongitude(String.valueOf(lng));
        // The QuickBlox sign-up must succeed first, because its id is part of the server
        // registration.
        model.setQuickblox_id(QBServer.signUp(qbUser).getId());
        // execute() runs on the calling thread. A refused registration has no body, so this throws
        // a NullPointerException instead of returning.
        return ApiFactory.getSwypeApi().register(model).execute().body().getData();
    }

    /** A like (type 1) or super-like (type 2) sent as the app sends it. */
    public static void like(AuthenticationModel from, AuthenticationModel to, int type) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("like_type", type);
        params.put("fk_from_user_id", from.getId());
        params.put("fk_to_user_id", to.getId());
        // The response is not checked, so a refused like passes silently; only I/O errors throw.
        ApiFactory.getSwypeApi().likeUser(from.getAccessToken(), params).execute();
    }

    /** Leaves the prefs as a successful e-mail login writes them. */
    public static void logIn(AuthenticationModel user) {
        Context context = RuntimeEnvironment.getApplication();
        // All eight keys are written together. A screen started after this finds a logged-in user
        // with an id, token, name, e-mail and QuickBlox id.
        PreferencesHelper.putValue(context, "new_user", false);
        PreferencesHelper.putValue(context, "is_login", true);
        PreferencesHelper.putValue(context, "user_id", user.getId());
        PreferencesHelper.putValue(context, "user_token", user.getAccessToken());
        PreferencesHelper.putValue(context, "user_name", user.getName());
        PreferencesHelper.putValue(context, "user_email", user.getEmail());
        PreferencesHelper.putValue(context, "qb_id", user.getQuickbloxId());
        PreferencesHelper.putValue(context, "is_fb_user", false);
    }
}
