/*
 * Checks three lower layers without a server: the mute flag kept by the notification DAO of
 * AppDatabase, loading a local image through GlideManagers into an ImageView, and the file name
 * and email helpers.
 */
package com.solnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.solnelio.db.AppDatabase;
import com.solnelio.db.NotificationDao;
import com.solnelio.db.NotificationModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.FileNameUtils;
import com.solnelio.utils.GlideManagers;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {

    @Test
    public void muteFlagIsStoredAndFoundByUserId() {
        NotificationDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao();
        // The lookup takes a string id while the model is given an int, and "42" must find the
        // model set with 42.
        assertNull(dao.findByUserId("42"));
        NotificationModel model = new NotificationModel();
        model.setUserId(42);
        model.setMute(true);
        dao.insert(model);
        assertTrue(dao.findByUserId("42").isMute());
        // A second insert with the same user id must leave the lookup reporting the new flag.
        model.setMute(false);
        dao.insert(model);
        assertFalse(dao.findByUserId("42").isMute());
        assertNull(dao.findByUserId("7"));
    }

    @Test
    public void glideLoadsLocalFileThroughAppRequestManager() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "photo.png");
        // An 8 by 8 red PNG written to the app's files gives the loader a real file to decode.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = new ImageView(activity);
        activity.setContentView(image);
        GlideManagers.getRequestManager(activity).loadFile(file).into(image);
        // Loading finishes off the main thread and is posted back to it, so the loop sleeps and
        // drains the main looper until a drawable appears or 10 s pass.
        long deadline = System.currentTimeMillis() + 10_000;
        while (image.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void fileNamesAndEmailRules() {
        assertEquals("b.png", FileNameUtils.getFileName(new File("/a/b.png")));
        // A bare name with no directory comes back unchanged, and a null name gives null.
        assertEquals("b.png", FileNameUtils.getFileName("b.png"));
        assertNull(FileNameUtils.getFileName((String) null));
        assertTrue(AppUtils.isValidEmail("jane.doe@mail.example.com"));
        // A space in the local part makes the address invalid.
        assertFalse(AppUtils.isValidEmail("jane doe@mail.com"));
    }
}
