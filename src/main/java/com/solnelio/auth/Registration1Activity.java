/*
 * Collects the first registration details and hands them to the second registration step.
 * initViews blocks spaces in both password fields, builds a date picker limited to a birth-date
 * range and a terms line with two links. It then prefills from Facebook data when the login screen
 * passed any. onNextClicked checks name, email, passwords, birth date, gender and location in
 * order, and shows the first error found. Otherwise it copies the values into a RegistrationModel
 * sent as the "registration_data" extra. For a Facebook sign-up the password fields are hidden and
 * their checks skipped, and the model carries the Facebook flag, image and token.
 */
package com.solnelio.auth;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solnelio.R;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.profile.PrivacyPolicyActivity_;
import com.solnelio.utils.AppUtils;

import java.util.Calendar;

/**
 * The activity is its own date-set listener, so the picker built in setupDatePicker reports the
 * chosen date to onDateSet.
 */
public class Registration1Activity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    EditText nameField;

    EditText emailField;

    TextInputLayout passwordLayout;

    EditText passwordField;

    TextInputLayout confirmPasswordLayout;

    EditText confirmPasswordField;

    RelativeLayout dobLayout;

    EditText dobField;

    TextView maleButton;

    TextView femaleButton;

    TextView othersButton;

    TextView termsText;

    EditText locationField;

    // Location and birth date

    private Double latitude, longitude;
    /**
     * Set by onDateSet or by the Facebook prefill. birthMonth is zero-based like Calendar and
     * DatePicker months, and onNextClicked adds one when it builds the dob string.
     */
    private int birthDay, birthMonth, birthYear;

    // Model

    private String gender = null;

    // Date picker

    private DatePickerDialog datePicker;

    // Registration Model

    private RegistrationModel registrationModel;

    /**
     * prefillFromFacebook must come after the model is created, as it writes the Facebook flag,
     * image and token into it.
     */
    void initViews() {
        setNoSpaceFilter(passwordField);
        setNoSpaceFilter(confirmPasswordField);
        setupDatePicker();
        setupTermsText();
        registrationModel = new RegistrationModel();

        prefillFromFacebook();
    }

    private void setupDatePicker() {
        Calendar today = Calendar.getInstance();
        // The dialog opens on today's date; the limits set below bound what can be picked.
        datePicker = new DatePickerDialog(this, R.style.AppTheme_DatePicker_Theme,
                this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        // Day 0 of January rolls back to 31 December of the year before. With a current year Y,
        // the latest allowed date becomes 31 December of Y - 19, at the current time of day.
        today.set(today.get(Calendar.YEAR) - 18, Calendar.JANUARY, 0);

        datePicker.getDatePicker().setMaxDate(today.getTimeInMillis());

        Calendar minDate = Calendar.getInstance();
        // After the rollover, today reads year Y - 19, so this sets 31 December of Y - 69 as the
        // earliest date, a span of fifty years.
        minDate.set(today.get(Calendar.YEAR) - 49, Calendar.JANUARY, 0);

        datePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
    }

    private void setupTermsText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString terms_conditions = new SpannableString(getString(R.string.terms_conditions));

        // Opens the policy screen with the link's own text as its title. updateDrawState drops the
        // underline the base span would draw and keeps its other styling.
        ClickableSpan tcClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Registration1Activity.this, PrivacyPolicyActivity_.class)
                        .putExtra("title", getString(R.string.terms_conditions)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Each span covers the whole string, so all of the link text is clickable, bold and black.
        terms_conditions.setSpan(tcClick, 0, terms_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_conditions.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, terms_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_conditions.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, terms_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacy_policy = new SpannableString(getString(R.string.privacy_policy));

        // Works like the terms link, with the privacy policy text as the title.
        ClickableSpan ppClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Registration1Activity.this, PrivacyPolicyActivity_.class)
                        .putExtra("title", getString(R.string.privacy_policy)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        privacy_policy.setSpan(ppClick, 0, privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy_policy.setSpan(new StyleSpan(Typeface.BOLD), 0, privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy_policy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The result reads by_continuing, the terms link, and, then the privacy link, joined with
        // single spaces.
        builder.append(getString(R.string.by_continuing)).append(" ");
        builder.append(terms_conditions).append(" ");
        builder.append(getString(R.string.and)).append(" ");
        builder.append(privacy_policy);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(builder);
    }

    void onNextClicked() {
        AppUtils.hideKeyboard(this);

        // Once error is set the remaining else-if branches are skipped, so only the first failing
        // check is reported.
        String error = null;
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            error = getString(R.string.error_name);
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim()) || !AppUtils.isValidEmail(emailField.getText().toString().trim())) {
            error = getString(R.string.error_email);
        } else if (TextUtils.isEmpty(passwordField.getText().toString().trim()) && passwordField.getVisibility() == View.VISIBLE) {
            error = getString(R.string.error_password);
        } else if (passwordField.getText().toString().length() < 6 && passwordField.getVisibility() == View.VISIBLE) {
            error = getString(R.string.error_password_length);
        } else if (!passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim()) && passwordField.getVisibility() == View.VISIBLE) {
            error = getString(R.string.error_password_not_match);
        } else if (TextUtils.isEmpty(dobField.getText().toString().trim())) {
            error = getString(R.string.error_birthdate);
        } else if (TextUtils.isEmpty(gender)) {
            error = getString(R.string.error_gender);
        } else if (TextUtils.isEmpty(locationField.getText().toString().trim())) {
            error = getString(R.string.error_location);
        }

        if (error != null) {
            AppUtils.showAlert(this, error);
            return;
        }

        registrationModel.setName(nameField.getText().toString().trim());
        registrationModel.setEmail(emailField.getText().toString().trim());
        // For a Facebook sign-up the hidden field is never filled, so an empty string is stored.
        registrationModel.setPassword(passwordField.getText().toString().trim());
        // No zero padding is added: day 5, month index 2 and year Y give "Y-3-5".
        registrationModel.setDob(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
        registrationModel.setGender(gender);
        registrationModel.setLocation(locationField.getText().toString().trim());
        registrationModel.setLatitude(String.valueOf(latitude));
        registrationModel.setLongitude(String.valueOf(longitude));

        // The model travels to the next step as an intent extra, and this screen stays on the back
        // stack.
        startActivity(new Intent(this, Registration2Activity_.class).putExtra("registration_data", registrationModel));
    }

    /**
     * Each select method sets gender and restyles all three buttons. The chosen one turns pink
     * with white text and the others white with black text, using left, center and right shapes.
     * The gender strings are sent as they are.
     */
    void selectMale() {
        gender = "Male";
        maleButton.setBackgroundResource(R.drawable.button_pink_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        femaleButton.setBackgroundResource(R.drawable.button_white_center);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        othersButton.setBackgroundResource(R.drawable.button_white_right);
        othersButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Same pattern as selectMale, with the center button highlighted.
     */
    void selectFemale() {
        gender = "Female";
        maleButton.setBackgroundResource(R.drawable.button_white_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        femaleButton.setBackgroundResource(R.drawable.button_pink_center);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        othersButton.setBackgroundResource(R.drawable.button_white_right);
        othersButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Same pattern as selectMale, with the right button highlighted.
     */
    void selectOthers() {
        gender = "Others";
        maleButton.setBackgroundResource(R.drawable.button_white_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        femaleButton.setBackgroundResource(R.drawable.button_white_center);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        othersButton.setBackgroundResource(R.drawable.button_pink_right);
        othersButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Both methods open the same dialog, so either target gives the same picker with the same
     * limits.
     */
    void showDatePicker() {
        datePicker.show();
    }

    void showBirthdatePicker() {
        datePicker.show();
    }

    void openPlacePicker() {
        try {
            com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder builder = new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(2);
            // Request code 1 here must match the check in onActivityResult. If Play Services
            // throws, nothing is opened and no message is shown.
            startActivityForResult(builder.build(this), 1);
        } catch (GooglePlayServicesRepairableException e) {
            // Play services are unavailable; the place picker is not opened
        } catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(this, data);
                // Coordinates are kept as boxed Doubles until onNextClicked turns them into
                // strings.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                // The place name fills the location field, which onNextClicked requires to be
                // non-empty.
                locationField.setText(place.getName());
            } else if (resultCode == 2) {
                // The status is read from the result and not used further.
                com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(this, data);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        StringBuilder dobText = new StringBuilder();
        // The date is shown as day / month / year with the zero-based month raised by one, so day
        // 5 of month index 2 shows "5 / 3 / Y".
        dobText.append(dayOfMonth).append(" / ").append(month + 1).append(" / ").append(year);

        birthYear = year;
        birthMonth = month;
        birthDay = dayOfMonth;

        dobField.setText(dobText);
    }

    private void prefillFromFacebook() {
        // Runs only when the login screen passed server data for a new Facebook user; otherwise
        // only the token check at the end applies.
        if (getIntent().getParcelableExtra("user_data") != null) {
            AuthenticationModel authData = getIntent().getParcelableExtra("user_data");

            // Hiding these views is what makes onNextClicked skip all password checks.
            passwordField.setVisibility(View.GONE);
            confirmPasswordField.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);

            // Each prefilled value is locked by disabling its view, while empty values stay
            // editable.
            if (!TextUtils.isEmpty(authData.getName())) {
                nameField.setText(authData.getName());
                nameField.setEnabled(false);
            }

            if (!TextUtils.isEmpty(authData.getEmail())) {
                emailField.setText(authData.getEmail());
                emailField.setEnabled(false);
            }

            if (!TextUtils.isEmpty(authData.getDob())) {
                // The value must have at least three "-" parts, month-day-year. Parts are shown as
                // second / first / third, so "a-b-c" becomes "b / a / c", and they are kept for the
                // dob string as the date picker keeps its date (the month zero-based).
                String[] dob = authData.getDob().split("-");
                StringBuilder dobText = new StringBuilder();
                dobText.append(dob[1]).append(" / ").append(dob[0]).append(" / ").append(dob[2]);
                birthYear = Integer.parseInt(dob[2]);
                birthMonth = Integer.parseInt(dob[0]) - 1;
                birthDay = Integer.parseInt(dob[1]);

                dobField.setText(dobText);
                dobField.setEnabled(false);
                // The field and its layout are both disabled along with the filled date.
                dobLayout.setEnabled(false);
            }

            if (!TextUtils.isEmpty(authData.getGender())) {
                // Only "Male" and "Female" are matched. Any other value leaves gender unset and
                // the buttons enabled, so the user must choose.
                switch (authData.getGender()) {
                    case "Male":
                        selectMale();
                        maleButton.setEnabled(false);
                        femaleButton.setEnabled(false);
                        othersButton.setEnabled(false);
                        break;

                    case "Female":
                        selectFemale();
                        maleButton.setEnabled(false);
                        femaleButton.setEnabled(false);
                        othersButton.setEnabled(false);
                        break;
                }
            }

            // This is the Facebook image URL that LoginActivity put in place of the profile image
            // before launching this screen.
            registrationModel.setFbImage(authData.getProfile_image());

            registrationModel.setFromFb(true);
        }

        // The token extra is read on its own, so it is applied even when no "user_data" was
        // passed.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("user_token"))) {
            registrationModel.setFb_access_token(getIntent().getStringExtra("user_token"));
        }
    }

}
