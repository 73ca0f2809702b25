/*
 * Covers editing one's own profile. myProfile() logs in, opens MyProfileActivity_ and taps Next,
 * which leaves the edit intent queued for result. editWithNewFirstPhoto() then runs
 * EditProfileActivity_ through the whole photo flow: the picker sheet, a returned file, then save
 * and finish. The main test saves twice, the second time with a QuickBlox user stored, and checks
 * the photo URLs on the server, the saved preference, the QuickBlox custom data and the profile
 * text. status() probes a URL by its HTTP response code alone.
 */
package com.solnelio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.models.profile.ProfileModel;
import com.solnelio.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static MyProfileActivity_ myProfile(String email) throws Exception {
        AuthenticationModel me = TestSupport.newUser("Eve", email, "Female", 40.7, -74.0);
        TestSupport.logIn(me);
        MyProfileActivity_ profile = Robolectric.buildActivity(MyProfileActivity_.class).setup().get();
        // The name field is filled asynchronously. Its "Eve , " prefix shows that the profile has
        // loaded before Next is tapped.
        TestSupport.waitFor(() -> text(profile, R.id.tvName).startsWith("Eve , "));
        // Next starts the edit screen for result, and callers read that intent back with
        // getNextStartedActivityForResult.
        profile.findViewById(R.id.tvNext).performClick();
        return profile;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * With filled true, the first tap on imgadd clears slot 1 and the second tap opens the picker,
     * so the same tap count fits both states. The picker's result is a temp file holding three
     * bytes. A close drawable on imgadd shows that the slot took the file. The negative button of
     * the AlertDialog raised by Next is then tapped, and the method returns once the screen is
     * finishing.
     */
    private static EditProfileActivity_ editWithNewFirstPhoto(Intent edit, boolean filled, String about) throws Exception {
        EditProfileActivity_ screen = Robolectric.buildActivity(EditProfileActivity_.class, edit).setup().get();
        ((TextView) screen.findViewById(R.id.etAboutMe)).setText(about);
        if (filled) { // a filled slot is cleared by the first tap
            screen.findViewById(R.id.flImage1).findViewById(R.id.imgadd).performClick();
        }
        screen.findViewById(R.id.flImage1).findViewById(R.id.imgadd).performClick();
        TestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("image_picker_sheet") != null);
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("image_picker_sheet");
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ImageView add = screen.findViewById(R.id.flImage1).findViewById(R.id.imgadd);
        TestSupport.waitFor(() -> shadowOf(add.getDrawable()).getCreatedFromResId() == R.drawable.close);
        screen.findViewById(R.id.tvNext).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(screen::isFinishing);
        return screen;
    }

    private static int status(String url) throws Exception {
        // Only the status line is read. 200 means the photo is served, 404 that it was deleted.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void savingAReplacedFirstPhotoDeletesTheOldOneAndShowsTheNewOnMyProfile() throws Exception {
        MyProfileActivity_ profile = myProfile("eve.edit@mail.example.com");
        assertEquals("Female", text(profile, R.id.tvGender));
        assertEquals("1998-4-12", text(profile, R.id.tvdob));
        // no match yet, so no QuickBlox user is stored: the first save goes to the server all the same
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditProfileActivity_ first = editWithNewFirstPhoto(edit, false, "first");
        ProfileModel saved = shadowOf(first).getResultIntent().getParcelableExtra("user_data");
        // A photo URL is built as default_url/id/image_name of the first image in the saved model.
        String oldPhoto = saved.getDefault_url() + "/" + saved.getId() + "/" + saved.getImages().get(0).getImage_name();
        MyProfileActivity_ reopened = Robolectric.buildActivity(MyProfileActivity_.class).setup().get();
        TestSupport.waitFor(() -> text(reopened, R.id.tvabout).equals("first"));
        assertEquals(200, status(oldPhoto));
        QBUser qbUser = QBServer.signIn(new QBUser("eve.edit@mail.example.com", "QUICKBLOX_USER_PASSWORD"));
        // Storing the QuickBlox user under "qbuser" lets the second save also update that user's
        // custom data, which is checked at the end.
        PreferencesHelper.putUser(profile, "qbuser", qbUser);

        // Passing the first save's model as "user_data" makes slot 1 start filled, so filled is
        // true here.
        EditProfileActivity_ second = editWithNewFirstPhoto(new Intent(edit).putExtra("user_data", saved), true, "second");
        // Delivering the second result to the original profile is what refreshes its about text to
        // "second".
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        saved = shadowOf(second).getResultIntent().getParcelableExtra("user_data");
        String newPhoto = saved.getDefault_url() + "/" + saved.getId() + "/" + saved.getImages().get(0).getImage_name();
        assertEquals(404, status(oldPhoto));
        assertEquals(200, status(newPhoto));
        assertEquals(newPhoto, PreferencesHelper.getPreference(profile, "user_image", String.class, ""));
        assertTrue(QBServer.getUser(qbUser.getId()).getCustomData().contains(newPhoto));
        assertEquals("second", text(profile, R.id.tvabout));
    }

    @Test
    public void savingWithoutAFirstPhotoShowsItsError() throws Exception {
        MyProfileActivity_ profile = myProfile("eve.nophoto@mail.example.com");
        // The edit screen is opened with no photo chosen, so Next shows error_profile_image as the
        // dialog message.
        EditProfileActivity_ screen = Robolectric.buildActivity(EditProfileActivity_.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        screen.findViewById(R.id.tvNext).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.error_profile_image), message.getText().toString());
    }
}
