/*
 * Robolectric tests of the three sign-up screens and of the login screen's link to them, each run
 * against a freshly started StubServer. Screens are built one by one from the Intent the previous
 * screen started. Text is typed straight into fields, and picker results are injected through
 * receiveResult. Outcomes are read from alert dialogs through alert(), which waits because
 * validation and server answers can raise their dialog late. clickNextForError() clears recorded
 * dialogs first, so an older alert is never mistaken for the new one. pick() drives a photo slot's
 * add icon, its bottom sheet and the gallery result.
 */
package com.solnelio.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.TestSupport;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.profile.PrivacyPolicyActivity_;
import com.solnelio.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Accounts made here use e-mails found nowhere else in the tests, because the server's stores last
 * across tests in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Casts the view to EditText, so an id that belongs to another view type fails with
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String alert() {
        // Only the latest dialog is checked, and only while it is showing, so an earlier dismissed
        // alert cannot satisfy the wait. The text is read from the platform message view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String clickNextForError(Registration1Activity_ step1) {
        // Without the reset, the previous error alert would still be the latest showing dialog,
        // and alert() would return its text at once.
        ShadowDialog.reset();
        step1.findViewById(R.id.tvNext).performClick();
        return alert();
    }

    /** Taps a slot's add icon and picks the file from the gallery through the picker's sheet. */
    private static void pick(Registration3Activity_ step3, int slot, File photo) {
        // Each slot layout holds its own add icon, which is found inside that slot by id.
        ImageView add = step3.findViewById(slot).findViewById(R.id.imgadd);
        add.performClick();
        // The sheet is a fragment and may be added after the click returns, hence the wait.
        TestSupport.waitFor(() -> step3.getSupportFragmentManager().findFragmentByTag("image_picker_sheet") != null);
        DialogFragment sheet = (DialogFragment) step3.getSupportFragmentManager().findFragmentByTag("image_picker_sheet");
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick();
        // step 2's start of this screen is still listed too: wait for the picker's own request
        TestSupport.waitFor(() -> Intent.ACTION_GET_CONTENT.equals(shadowOf(step3).peekNextStartedActivityForResult().intent.getAction()));
        // Answers the GET_CONTENT request with the local file's Uri as the picked image.
        shadowOf(step3).receiveResult(shadowOf(step3).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The icon turns into the close drawable once the slot holds the photo. Loading is
        // asynchronous, so the test waits for that change.
        TestSupport.waitFor(() -> shadowOf(add.getDrawable()).getCreatedFromResId() == R.drawable.close);
    }

    @Test
    public void emailUserSignsUpInThreeStepsAndIsSentToLogin() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.tvSignUp).performClick();
        // Step one is built from the Intent the sign-up tap started, so any extras it carries
        // arrive.
        Registration1Activity_ step1 = Robolectric.buildActivity(Registration1Activity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(step1, R.id.etName, "Dora");
        type(step1, R.id.etEmail, "dora.signup@mail.example.com");
        type(step1, R.id.etPassword, "secret1");
        type(step1, R.id.etConfirmPassword, "secret1");
        step1.findViewById(R.id.etDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so this is 20 May 1995.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        step1.findViewById(R.id.tvFemale).performClick();
        step1.findViewById(R.id.etLocation).performClick();
        // The location screen's answer is supplied directly as a Place under the "place" extra.
        shadowOf(step1).receiveResult(shadowOf(step1).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("place", new Place("Boston", new LatLng(42.36, -71.06))));
        step1.findViewById(R.id.tvNext).performClick();
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        // Clearing stops the step two Intent from being read again through step1 later.
        shadowOf(step1).clearNextStartedActivities();

        Registration2Activity_ step2 = Robolectric.buildActivity(Registration2Activity_.class, toStep2).setup().get();
        Spinner intentions = step2.findViewById(R.id.intentionSpinner);
        // The spinner gets its adapter only once the screen's options are ready, so the selection
        // has to wait.
        TestSupport.waitFor(() -> intentions.getAdapter() != null);
        intentions.setSelection(2);
        TextView others = step2.findViewById(R.id.othersButton);
        others.performClick();
        // A selected option turns its text white, which shows the tap took effect.
        assertEquals(step2.getColor(R.color.white), others.getCurrentTextColor());
        step2.findViewById(R.id.continueButton).performClick();
        // Continue goes through the server first, so step three starts only after that answer.
        TestSupport.waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        assertEquals(Registration3Activity_.class.getName(), toStep3.getComponent().getClassName());

        Registration3Activity_ step3 = Robolectric.buildActivity(Registration3Activity_.class, toStep3).setup().get();
        File photo = new File(step3.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 PNG on disk gives the gallery result a real file to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(step3, R.id.flSlot1, photo);
        pick(step3, R.id.flSlot2, photo);
        // Tapping add on a filled slot empties it, and the add drawable comes back. Only slot 1
        // still holds a photo at submit.
        ImageView add2 = step3.findViewById(R.id.flSlot2).findViewById(R.id.imgadd);
        add2.performClick();
        assertEquals(R.drawable.add, shadowOf(add2.getDrawable()).getCreatedFromResId());
        // the QuickBlox session lapses after the upload: that submit fails and the next one goes through
        QBServer.signOut();
        step3.findViewById(R.id.tvSubmit).performClick();
        // With the QuickBlox session signed out, the first submit ends in the general
        // request-error alert.
        assertEquals(step3.getString(R.string.error_while_requesting), alert());
        // Dismissing matters: otherwise alert() would find this error still showing and return it
        // for the next submit.
        ShadowDialog.getLatestDialog().dismiss();
        // Signing back in restores the session that the second submit needs.
        QBServer.signIn(new QBUser("dora.signup@mail.example.com", "QUICKBLOX_USER_PASSWORD"));
        step3.findViewById(R.id.tvSubmit).performClick();
        assertEquals(step3.getString(R.string.registration_successful), alert());

        // the first photo went to the S3 stand-in, and its address into the QuickBlox user's data
        QBUser qb = QBServer.signIn(new QBUser("dora.signup@mail.example.com", "QUICKBLOX_USER_PASSWORD"));
        // The image_name field in the QuickBlox user's custom JSON holds the uploaded photo's URL.
        String url = new JsonParser().parse(qb.getCustomData()).getAsJsonObject().get("image_name").getAsString();
        // A 200 on a plain GET shows the file really is stored at that address.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success alert starts the login screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity_.class.getName(), shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepOneNamesEachMissingFieldAndOpensTheTerms() {
        // Built without an Intent, so every field starts empty.
        Registration1Activity_ step1 = Robolectric.buildActivity(Registration1Activity_.class).setup().get();
        // Each click reports only the first missing or bad field, in a fixed order: name, e-mail,
        // password, length, confirmation, birth date, gender, location. Filling one field moves
        // the error to the next.
        assertEquals(step1.getString(R.string.error_name), clickNextForError(step1));
        type(step1, R.id.etName, "Eve");
        assertEquals(step1.getString(R.string.error_email), clickNextForError(step1));
        type(step1, R.id.etEmail, "eve@mail.example.com");
        assertEquals(step1.getString(R.string.error_password), clickNextForError(step1));
        type(step1, R.id.etPassword, "abc");
        assertEquals(step1.getString(R.string.error_password_length), clickNextForError(step1));
        // Six letters pass the length check that three letters failed, so the empty confirmation
        // is the next field to fail.
        type(step1, R.id.etPassword, "abcdef");
        assertEquals(step1.getString(R.string.error_password_not_match), clickNextForError(step1));
        type(step1, R.id.etConfirmPassword, "abcdef");
        assertEquals(step1.getString(R.string.error_birthdate), clickNextForError(step1));
        // Calls the date callback directly with a null view: 2 January 1990, with months counting
        // from 0.
        step1.onDateSet(null, 1990, 0, 2);
        assertEquals(step1.getString(R.string.error_gender), clickNextForError(step1));
        step1.findViewById(R.id.tvMale).performClick();
        assertEquals(step1.getString(R.string.error_location), clickNextForError(step1));

        TextView terms = step1.findViewById(R.id.tvTerms);
        // The terms text carries two clickable spans. The second opens the privacy policy page and
        // passes its title as the "title" extra.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(terms);
        Intent page = shadowOf(step1).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(step1.getString(R.string.privacy_policy), page.getStringExtra("title"));
    }

    @Test
    public void photoStepAsksForSlotOneAndSkipSendsToLogin() throws Exception {
        // The account already exists on the server and on QuickBlox before step three opens. The
        // intent gives only its id, unlike the Facebook case below.
        AuthenticationModel user = TestSupport.newUser("Fay", "fay.photos@mail.example.com", "Female", 42.3, -71.0);
        Intent intent = new Intent().putExtra("user_id", user.getId())
                .putExtra("qbuser", QBServer.signIn(new QBUser("fay.photos@mail.example.com", "QUICKBLOX_USER_PASSWORD")));
        Registration3Activity_ step3 = Robolectric.buildActivity(Registration3Activity_.class, intent).setup().get();
        step3.findViewById(R.id.tvSubmit).performClick();
        assertEquals(step3.getString(R.string.error_select_one_image), alert());
        // Dismissed so that the next alert() waits for the dialog the skip raises.
        ShadowDialog.getLatestDialog().dismiss();
        // the QuickBlox sign-in with the app's one password lets skip finish the sign-up
        shadowOf(Looper.getMainLooper()).idle();
        // tvRight is the skip action; even with no photo, it completes the sign-up.
        step3.findViewById(R.id.tvRight).performClick();
        assertEquals(step3.getString(R.string.registration_successful), alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without user_data in the intent, the success alert's button leads to the login screen.
        assertEquals(LoginActivity_.class.getName(), shadowOf(step3).getNextStartedActivity().getComponent().getClassName());

        // a Facebook sign-up (step 2 hands over the whole user) that skips photos keeps the whole session
        AuthenticationModel gil = TestSupport.newUser("Gil", "gil.photos@mail.example.com", "Male", 42.3, -71.0);
        // user_data carries the whole AuthenticationModel. With it, skip goes to the main screen
        // instead of the login screen.
        Registration3Activity_ fbStep3 = Robolectric.buildActivity(Registration3Activity_.class, new Intent().putExtra("user_data", gil)
                .putExtra("qbuser", QBServer.signIn(new QBUser("gil.photos@mail.example.com", "QUICKBLOX_USER_PASSWORD")))).setup().get();
        fbStep3.findViewById(R.id.tvRight).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(fbStep3).getNextStartedActivity().getComponent().getClassName());
        // The stored e-mail and QuickBlox id show the session was saved from the handed-over user.
        assertEquals("gil.photos@mail.example.com", PreferencesHelper.getPreference(fbStep3, "user_email", String.class, ""));
        assertEquals(gil.getQuickbloxId(), PreferencesHelper.getPreference(fbStep3, "qb_id", String.class, ""));
    }
}
