package com.solnelio.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.solnelio.Home.IntroActivity_;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.common.SplashActivity_;
import com.solnelio.models.CommanResponse;
import com.solnelio.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private static String nextAfterSplashVideo() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        VideoView video = splash.findViewById(R.id.video_view);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesNewLoggedInAndLoggedOutUsers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(IntroActivity_.class.getName(), nextAfterSplashVideo());
        PreferencesHelper.putValue(context, "new_user", false);
        PreferencesHelper.putValue(context, "is_login", true);
        assertEquals(MainActivity_.class.getName(), nextAfterSplashVideo());
        PreferencesHelper.putValue(context, "is_login", false);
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
        assertTrue(time.getText().toString().startsWith("01:01:0"));
    }
}
