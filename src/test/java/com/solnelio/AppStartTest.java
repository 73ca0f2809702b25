/*
 * Opens the app's screens under Robolectric against the local test server that TestSupport starts
 * before and stops after each test. One test follows a logged-in user from the splash screen into
 * the main screen and checks its four tab icons. The other opens every activity the manifest
 * declares in the app package, using one shared intent, and checks that each one inflated content.
 */
package com.solnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.quickblox.users.model.QBUser;
import com.solnelio.common.SplashActivity_;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.profile.subscription.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void loggedInUserStartsOnTheMainScreenWithFourTabs() throws Exception {
        TestSupport.logIn(TestSupport.newUser("Ann", "ann.start@mail.example.com", "female", 40.7, -74.0));
        // The splash screen moves on only when its video completes, so the completion listener is
        // invoked directly with a null player.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        VideoView video = splash.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The intent the splash screen fired is reused to build the main screen, as the system
        // would do.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
    }

    @Test
    public void everyActivityInTheManifestOpensWithItsLayout() throws Exception {
        TestSupport.logIn(TestSupport.newUser("Bea", "bea.start@mail.example.com", "female", 40.7, -74.0));
        AuthenticationModel other = TestSupport.newUser("Cal", "cal.start@mail.example.com", "male", 40.7, -74.0);
        RegistrationModel registration = new RegistrationModel();
        registration.setGender("female");
        // one intent carries what the screens that start these activities put in theirs
        Intent intent = new Intent()
                .putExtra("registration_data", registration)
                .putExtra("qbuser", new QBUser("bea.start@mail.example.com", "QUICKBLOX_USER_PASSWORD"))
                .putExtra("user_id", other.getId())
                .putExtra("qb_id", other.getQuickbloxId())
                .putExtra("user_name", other.getName())
                .putExtra("subscription_type", SubscriptionActivity.SubscriptionType.LIKE)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.privacy_policy))
                .putExtra("chat_image", "file:///nothing.png");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Activities are read from the packaged manifest, so a newly declared activity is opened
        // here without editing the test.
        ActivityInfo[] activities = pm.getPackageInfo("com.solnelio", PackageManager.GET_ACTIVITIES).activities;
        int opened = 0;
        for (ActivityInfo info : activities) {
            // Activities merged in from libraries are skipped, and only the app's own are opened.
            if (!info.name.startsWith("com.solnelio.")) {
                continue;
            }
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the activity visible, so any activity
            // that throws while starting fails the test.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity name is the failure message, so it points at the screen whose content
            // stayed empty.
            assertTrue(info.name, content.getChildCount() > 0);
            opened++;
        }
        // Pins the number of app activities, so adding or removing one means updating this count.
        assertEquals(22, opened);
    }
}
