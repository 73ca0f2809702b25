/*
 * Lets the user edit search preferences (age range, maximum distance, which gender to show,
 * location) and two notification switches. Values are read from PreferencesHelper in setupViews
 * and written back only in onSaveClicked. setupViews needs the view fields already bound, since it
 * both wires the seekbar labels and loads stored values into the controls. The location comes
 * either from the place autocomplete screen, read in onActivityResult, or from the last device
 * location turned into an address by GeocodeTask. Both paths fill locationEdit and the latitude
 * and longitude fields that save stores. Logout signs out of chat, wipes preferences and restarts
 * at login.
 */
package com.solnelio.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.solnelio.R;
import com.solnelio.auth.LoginActivity_;
import com.solnelio.common.BaseActivity;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.GeocodeTask;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.QuickBloxManager;

/**
 * Settings: the search preferences that Search/FilterActivity also edits (same keys), the
 * new-message and new-match notification switches, and logout. Values are stored on save.
 */
public class SettingsActivity extends BaseActivity {

    TextView titleText;
    TextView saveButton;
    TextView maleButton;
    TextView femaleButton;
    TextView othersButton;
    TextView ageRangeText;
    TextView distanceText;
    CrystalRangeSeekbar ageSeekbar;
    CrystalSeekbar distanceSeekbar;
    EditText locationEdit;
    Switch notificationSwitch;
    Switch newMatchSwitch;

    /**
     * Holds the label of the chosen gender button, which is saved as is under show_me. setupViews
     * always calls one of the select methods, so after setup this always holds one of the three
     * labels.
     */
    private String showMe = "";
    /**
     * Null until a place is picked or a device location is geocoded. onSaveClicked writes
     * coordinates only when latitude is non-null, so a hand-typed location leaves the stored
     * coordinates as they were.
     */
    private Double latitude;
    private Double longitude;
    private FusedLocationProviderClient locationClient;

    void setupViews() {
        titleText.setText(getString(R.string.settings));
        saveButton.setText(getString(R.string.save));
        // Label format: a range of 18 and 70 reads "18 - 70", and a distance of 10 reads "10mi.".
        ageSeekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> ageRangeText.setText(minValue + " - " + maxValue));
        distanceSeekbar.setOnSeekbarChangeListener(value -> distanceText.setText(value + "mi."));
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Defaults of 10 for distance and 18 to 70 for age apply when nothing is stored, as on
        // first launch or after logout clears preferences. The start values take effect only at
        // apply().
        distanceSeekbar.setMinStartValue(PreferencesHelper.getPreference(this, "max_distance", Integer.class, 10)).apply();
        ageSeekbar.setMinStartValue(PreferencesHelper.getPreference(this, "min_age", Integer.class, 18))
                .setMaxStartValue(PreferencesHelper.getPreference(this, "max_age", Integer.class, 70)).apply();
        // The stored value is lower-cased before matching, so "Male" as written by selectMale
        // still matches. Any other or missing value falls through to Others.
        switch (PreferencesHelper.getPreference(this, "show_me", String.class, "").toLowerCase()) {
            case "male":
                selectMale();
                break;
            case "female":
                selectFemale();
                break;
            default:
                selectOthers();
                break;
        }
        locationEdit.setText(PreferencesHelper.getPreference(this, "location", String.class, ""));
        notificationSwitch.setChecked(PreferencesHelper.getPreference(this, "new_message_notification", Boolean.class, true));
        newMatchSwitch.setChecked(PreferencesHelper.getPreference(this, "new_match_notification", Boolean.class, true));
    }

    void selectMale() {
        showMe = "Male";
        setShowMeButtons(R.drawable.button_pink_left, R.drawable.button_white_center, R.drawable.button_white_right);
    }

    void selectFemale() {
        showMe = "Female";
        setShowMeButtons(R.drawable.button_white_left, R.drawable.button_pink_center, R.drawable.button_white_right);
    }

    void selectOthers() {
        showMe = "Others";
        setShowMeButtons(R.drawable.button_white_left, R.drawable.button_white_center, R.drawable.button_pink_right);
    }

    /**
     * Each argument is a background drawable. A button gets white text only when its drawable is
     * the pink variant for its position, and black otherwise. For example, selectFemale passes
     * white-left, pink-center and white-right, so only femaleButton shows white on pink.
     */
    private void setShowMeButtons(int male, int female, int others) {
        maleButton.setBackgroundResource(male);
        maleButton.setTextColor(ContextCompat.getColor(this, male == R.drawable.button_pink_left ? R.color.white : R.color.black));
        femaleButton.setBackgroundResource(female);
        femaleButton.setTextColor(ContextCompat.getColor(this, female == R.drawable.button_pink_center ? R.color.white : R.color.black));
        othersButton.setBackgroundResource(others);
        othersButton.setTextColor(ContextCompat.getColor(this, others == R.drawable.button_pink_right ? R.color.white : R.color.black));
    }

    /**
     * Reads every control at the moment of saving instead of tracking changes, so leaving without
     * saving discards edits. The single-thumb distance seekbar reports its value through
     * getSelectedMinValue. All seekbar Numbers are narrowed with intValue.
     */
    void onSaveClicked() {
        PreferencesHelper.putValue(this, "min_age", ageSeekbar.getSelectedMinValue().intValue());
        PreferencesHelper.putValue(this, "max_age", ageSeekbar.getSelectedMaxValue().intValue());
        PreferencesHelper.putValue(this, "max_distance", distanceSeekbar.getSelectedMinValue().intValue());
        PreferencesHelper.putValue(this, "show_me", showMe);
        // The text is stored even when no coordinates were obtained for it.
        PreferencesHelper.putValue(this, "location", locationEdit.getText().toString());
        // Only latitude is tested. Both onActivityResult and the geocode callback assign latitude
        // and longitude together, so longitude is set whenever latitude is.
        if (latitude != null) {
            PreferencesHelper.putValue(this, "latitude", latitude);
            PreferencesHelper.putValue(this, "longitude", longitude);
        }
        PreferencesHelper.putValue(this, "new_message_notification", notificationSwitch.isChecked());
        PreferencesHelper.putValue(this, "new_match_notification", newMatchSwitch.isChecked());
        finish();
    }

    void openPlacePicker() {
        try {
            // Request code 1 is the one onActivityResult checks before reading the chosen place.
            startActivityForResult(new PlaceAutocomplete.IntentBuilder(2).build(this), 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException error) {
        }
    }

    void requestLocation() {
        // Location is read when either fine or coarse permission is held. Only when neither is
        // held is fine permission requested. onRequestPermissionsResult then calls this method
        // again on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 369);
            return;
        }
        // The progress shown here is dismissed on every path: the failure listener, a null
        // location, or the geocode callback.
        showLoading(this);
        locationClient.getLastLocation()
                .addOnSuccessListener(this, this::handleLocation)
                .addOnFailureListener(error -> {
                    dismissProgress();
                    AppUtils.showAlert(this, getString(R.string.error_location_available));
                });
    }

    private void handleLocation(Location location) {
        // The last known location can be null when none has been recorded yet. That case is
        // treated like a failure.
        if (location == null) {
            dismissProgress();
            AppUtils.showAlert(this, getString(R.string.error_location_available));
            return;
        }
        // Coordinates are stored only when the address arrives, so the text shown and the
        // coordinates change together.
        new GeocodeTask(this, address -> {
            dismissProgress();
            locationEdit.setText(address);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }).execute(location.getLatitude(), location.getLongitude());
    }

    void onLogoutClicked() {
        // Chat sign-out comes first, then the preference wipe, which also drops the search
        // settings and switches shown here. NEW_TASK together with CLEAR_TASK removes every
        // activity in the task, so back cannot return to signed-in screens.
        QuickBloxManager.getInstance().signOut();
        PreferencesHelper.clearPreferences(this);
        finish();
        startActivity(new Intent(this, LoginActivity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and data is read only on RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(this, data);
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            locationEdit.setText(place.getName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant of the first requested permission retries requestLocation. An empty result array
        // counts as a denial and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
            return;
        }
        Toast.makeText(this, R.string.error_location_permission, Toast.LENGTH_SHORT).show();
    }
}
