/*
 * Walks the whole app on a 360x640dp xhdpi screen under Robolectric with native rendering, so
 * views draw real pixels. start() wraps tour() with the server, so the port is released even when
 * a step fails. tour() seeds two accounts and then moves from screen to screen. After the test
 * triggers each start (video end, intro taps, login click), open() builds the next activity from
 * the Intent the previous one started. save() drains the looper, renders the current window and
 * names the file with the shot counter, so files sort in the order they were taken.
 */
package com.solnelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.solnelio.common.SplashActivity_;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in server, launches the manifest's launcher activity
 * as a new install, follows what the app opens (splash, intro, login, the main screen and its four
 * tabs) and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Bumped before each file is named, so the first picture is 01 and file names sort in capture
     * order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The finally block stops the server even when a screen fails to open or draw.
        try {
            tour();
        } finally {
            TestSupport.stopServer();
        }
    }

    private void tour() throws Exception {
        TestSupport.newUser("Ann", "ann@mail.example.com", "female", 40.7128, -74.006);
        TestSupport.newUser("Ben", "ben@mail.example.com", "male", 40.73, -73.99);

        Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        save(splash, "splash");
        VideoView video = splash.findViewById(R.id.video_view);
        // The video never plays under Robolectric, so its completion listener is called by hand.
        // open() then takes the activity the splash started in response.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        Activity intro = open(splash);
        save(intro, "intro");
        // Three Next taps, idling after each so the paging runs. If the last tap started nothing,
        // open() gets a null Intent and fails.
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.tvNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity login = open(intro);
        ((EditText) login.findViewById(R.id.etEmail)).setText("ann@mail.example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText(TestSupport.PASSWORD);
        save(login, "login");
        login.findViewById(R.id.tvLogin).performClick();
        // The login answer comes back from a server thread. peek leaves the Intent queued so
        // open() can take it.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity main = open(login);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            tabs.getTabAt(tab).select();
            // Thirty rounds give background requests 1.5 s of real time and the looper 3 s of
            // simulated time before the tab is captured.
            for (int step = 0; step < 30; step++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            save(main, "main-tab" + (tab + 1));
        }
    }

    private static Activity open(Activity from) {
        // Takes the Intent off the queue, so the next open() on the same activity sees the
        // following start.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Building with the started Intent hands its extras to the new screen.
        Activity activity = Robolectric.buildActivity(resolve(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Class<? extends Activity> resolve(Intent intent) {
        try {
            // A class that exists but is not an Activity fails in asSubclass with a
            // ClassCastException instead.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void save(Activity activity, String name) throws Exception {
        // Idling first runs pending layout, so the decor view has its final size. At xhdpi, 2 px
        // per dp, the 360x640dp screen gives a 720x1280 bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Example: the third save, named login, writes 03-login.png under target/screens, relative
        // to the working directory.
        File out = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
