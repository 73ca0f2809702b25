/*
 * Lets the user pick search filters (an age range, a distance, a "show me" choice of Male, Female
 * or Others, and a location) and saves them to preferences. initViews runs once the view fields
 * have been assigned: it wires the seekbar listeners, creates the location client and fills the
 * controls from saved preferences. The location comes either from the place picker or from the
 * device's last known position, which is turned into an address in the background. showMe,
 * latitude and longitude hold the pending choices until applyFilters writes them all and finishes
 * with RESULT_OK.
 */
package com.solnelio.Search;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.LocationServices;
import com.solnelio.R;
import com.solnelio.common.BaseActivity;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.GeocodeTask;
import com.solnelio.utils.PreferencesHelper;

public class FilterActivity
  extends BaseActivity
{
  /**
   * These view fields are not assigned here; FilterActivity_ sets them in onViewChanged before it
   * calls initViews.
   */
  EditText locationInput;
  TextView maleButton;
  TextView femaleButton;
  TextView bothButton;
  TextView titleView;
  TextView ageRangeText;
  TextView nextButton;
  TextView distanceRangeText;
  CrystalRangeSeekbar ageSeekbar;
  CrystalSeekbar distanceSeekbar;
  /**
   * Holds "Male", "Female" or "Others", set only by the three select methods; the loading and
   * applying code compare it without regard to case.
   */
  private String showMe = "";
  /**
   * Latitude and longitude stay null until a place is picked, the current location resolves, or a
   * reset sets them to 0.0. applyFilters stores only non-null values, so previously saved
   * coordinates survive when neither is touched.
   */
  private Double latitude;
  private Double longitude;
  /**
   * Created in initViews; fetchCurrentLocation uses it, so it must not run before initViews.
   */
  private com.google.android.gms.location.FusedLocationProviderClient locationClient;
  
  /**
   * Success callback of getLastLocation, which can deliver null when the device has no cached fix.
   * The progress shown by fetchCurrentLocation is dismissed here on null, or later in showAddress.
   */
  private void handleLocation(final Location location)
  {
    if (location != null)
    {
      DebugLog.logInfo("onSuccess: Location Lat" + location.getLatitude() + " lng " + location.getLongitude());
      // Resolve the coordinates into an address in the background
      new GeocodeTask(this, address -> showAddress(location, address)).execute(new Double[] {
        Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()) });
      return;
    }
    dismissProgress();
    AppUtils.showAlert(this, getString(R.string.error_location_available));
  }
  
  /**
   * Clearing focus takes focus off any focused view, such as the location field, while the seekbar
   * is dragged. A value of 25 shows as "25mi.".
   */
  private void onDistanceChanged(Number distance)
  {
    if (getCurrentFocus() != null) {
      getCurrentFocus().clearFocus();
    }
    this.distanceRangeText.setText(distance + "mi.");
  }
  
  /**
   * Only changes the screen; nothing is saved until applyFilters runs. Coordinates become 0.0
   * rather than null, so a following apply stores 0.0 over any saved coordinates.
   */
  private void resetFilters()
  {
    this.distanceSeekbar.setMinStartValue(0.0F).apply();
    // 18 and 70 match the age defaults used in loadPreferences and in the applied check in
    // applyFilters.
    this.ageSeekbar.setMinStartValue(18.0F).setMaxStartValue(70.0F).apply();
    selectOthers();
    this.longitude = Double.valueOf(0.0D);
    this.latitude = Double.valueOf(0.0D);
    this.locationInput.setText(null);
  }
  
  /**
   * Writes every filter value to preferences, then returns RESULT_OK to the caller.
   */
  void applyFilters()
  {
    // The filter only counts as applied when some value differs from its default
    PreferencesHelper.putValue(this, "is_filter_applied",
      (this.ageSeekbar.getSelectedMinValue().intValue() == 18) && (this.ageSeekbar.getSelectedMaxValue().intValue() == 70) && (this.distanceSeekbar.getSelectedMinValue().intValue() == 10) && (this.showMe.equalsIgnoreCase("others")) && (TextUtils.isEmpty(this.locationInput.getText().toString()))
        ? Boolean.valueOf(false) : Boolean.valueOf(true));
    DebugLog.logInfo("tvApply: age_min " + this.ageSeekbar.getSelectedMinValue().intValue() + " age_max " + this.ageSeekbar.getSelectedMaxValue().intValue() + " dist_max " + this.distanceSeekbar.getSelectedMinValue().intValue());
    PreferencesHelper.putValue(this, "min_age", Integer.valueOf(this.ageSeekbar.getSelectedMinValue().intValue()));
    PreferencesHelper.putValue(this, "max_age", Integer.valueOf(this.ageSeekbar.getSelectedMaxValue().intValue()));
    // A distance left at the seekbar's minimum is stored as 0
    PreferencesHelper.putValue(this, "max_distance", Integer.valueOf(this.distanceSeekbar.getSelectedMinValue().intValue() != this.distanceSeekbar.getMinValue() ? this.distanceSeekbar.getSelectedMinValue().intValue() : 0));
    PreferencesHelper.putValue(this, "show_me", this.showMe);
    PreferencesHelper.putValue(this, "location", this.locationInput.getText().toString());
    if (this.latitude != null) {
      PreferencesHelper.putValue(this, "latitude", this.latitude);
    }
    if (this.longitude != null) {
      PreferencesHelper.putValue(this, "longitude", this.longitude);
    }
    // The result must be set before finish so that the calling screen receives RESULT_OK.
    setResult(RESULT_OK);
    finish();
  }
  
  /**
   * Continues if either fine or coarse location is granted; otherwise it requests fine location
   * only, with code 369. After a grant, onRequestPermissionsResult calls this method again.
   */
  void fetchCurrentLocation()
  {
    if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
    {
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 369);
      return;
    }
    // The loading indicator is dismissed in handleLocation (null location), showAddress or
    // showLocationError, whichever path the request takes.
    showLoading(this);
    this.locationClient.getLastLocation()
      .addOnSuccessListener(this, location -> handleLocation(location))
      .addOnFailureListener(error -> showLocationError(error));
  }
  
  /**
   * Must run after the view fields are set. The switch in loadPreferences always calls one of the
   * select methods, so this selectMale is replaced by the saved choice, or by Others when none is
   * saved.
   */
  void initViews()
  {
    this.titleView.setText(getString(R.string.set_filter));
    this.nextButton.setText(getString(R.string.clear));
    this.ageSeekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> onAgeRangeChanged(minValue, maxValue));
    this.distanceSeekbar.setOnSeekbarChangeListener(value -> onDistanceChanged(value));
    this.locationClient = LocationServices.getFusedLocationProviderClient(this);
    selectMale();
    loadPreferences();
  }
  
  /**
   * Fills the controls from preferences, falling back to 18, 70 and 0 for age and distance when
   * nothing is stored.
   */
  private void loadPreferences()
  {
    DebugLog.logInfo("setValueFromPreference: age_min " + PreferencesHelper.getPreference(this, "min_age", Integer.class, Integer.valueOf(18)) + " age_max " + PreferencesHelper.getPreference(this, "max_age", Integer.class, Integer.valueOf(70)) + " dist_max " + PreferencesHelper.getPreference(this, "max_distance", Integer.class, Integer.valueOf(10)));
    if (((Boolean)PreferencesHelper.getPreference(this, "is_filter_applied", Boolean.class, Boolean.valueOf(false))).booleanValue()) {
      // The Clear button appears only when a filter was applied.
      this.nextButton.setVisibility(View.VISIBLE);
    } else {
      this.nextButton.setVisibility(View.GONE);
    }
    // When no distance is saved the seekbar starts at 0.
    this.distanceSeekbar.setMinStartValue(PreferencesHelper.getPreference(this, "max_distance", Integer.class, Integer.valueOf(0)).intValue()).apply();
    this.ageSeekbar.setMinStartValue(PreferencesHelper.getPreference(this, "min_age", Integer.class, Integer.valueOf(18)).intValue()).setMaxStartValue(PreferencesHelper.getPreference(this, "max_age", Integer.class, Integer.valueOf(70)).intValue()).apply();
    // The stored value is lowercased so that "Male" saved by selectMale matches the "male" case;
    // any other value, including the empty default, selects Others.
    String savedShowMe = ((String)PreferencesHelper.getPreference(this, "show_me", String.class, "")).toLowerCase();
    switch (savedShowMe)
    {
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
    // A missing "location" preference yields null, which leaves the field empty.
    this.locationInput.setText((String)PreferencesHelper.getPreference(this, "location", String.class, null));
  }
  
  /**
   * A min of 18 and a max of 70 display as "18 - 70".
   */
  private void onAgeRangeChanged(Number minAge, Number maxAge)
  {
    if (getCurrentFocus() != null) {
      getCurrentFocus().clearFocus();
    }
    this.ageRangeText.setText(String.valueOf(minAge) + " - " + maxAge);
  }
  
  /**
   * Bound by FilterActivity_ to nextButton, which initViews labels as the Clear button.
   */
  void onResetClicked()
  {
    resetFilters();
  }
  
  /**
   * Request code 1 is the one that onActivityResult matches to read the picked place.
   */
  void openPlacePicker()
  {
    try
    {
      startActivityForResult(new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(2).build(this), 1);
      return;
    }
    // Picker not available on this device; nothing is opened
    catch (GooglePlayServicesRepairableException error) {}catch (GooglePlayServicesNotAvailableException error) {}
  }
  
  /**
   * Each select method sets showMe and highlights one of the three segmented buttons in pink with
   * white text, leaving the other two white with black text.
   */
  void selectFemale()
  {
    this.showMe = "Female";
    this.maleButton.setBackgroundResource(R.drawable.button_white_left);
    this.maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    this.femaleButton.setBackgroundResource(R.drawable.button_pink_center);
    this.femaleButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    this.bothButton.setBackgroundResource(R.drawable.button_white_right);
    this.bothButton.setTextColor(ContextCompat.getColor(this, R.color.black));
  }
  
  void selectMale()
  {
    this.showMe = "Male";
    this.maleButton.setBackgroundResource(R.drawable.button_pink_left);
    this.maleButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    this.femaleButton.setBackgroundResource(R.drawable.button_white_center);
    this.femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    this.bothButton.setBackgroundResource(R.drawable.button_white_right);
    this.bothButton.setTextColor(ContextCompat.getColor(this, R.color.black));
  }
  
  void selectOthers()
  {
    this.showMe = "Others";
    this.maleButton.setBackgroundResource(R.drawable.button_white_left);
    this.maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    this.femaleButton.setBackgroundResource(R.drawable.button_white_center);
    this.femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    this.bothButton.setBackgroundResource(R.drawable.button_pink_right);
    this.bothButton.setTextColor(ContextCompat.getColor(this, R.color.white));
  }
  
  /**
   * The coordinates come from the device location, not from the address text, so they stay exact
   * even when the address is approximate.
   */
  private void showAddress(Location location, String address)
  {
    dismissProgress();
    this.locationInput.setText(address);
    this.latitude = Double.valueOf(location.getLatitude());
    this.longitude = Double.valueOf(location.getLongitude());
    DebugLog.logInfo("address: " + address);
  }
  
  /**
   * The exception detail is not shown; the user sees the same alert as when no location is
   * available.
   */
  private void showLocationError(Exception error)
  {
    dismissProgress();
    AppUtils.showAlert(this, getString(R.string.error_location_available));
  }
  
  /**
   * Only request code 1 from openPlacePicker is handled; any other result leaves the location
   * fields unchanged.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 1) {
      if (resultCode == RESULT_OK)
      {
        com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(this, data);
        // The picked place's coordinates replace any set earlier from the current location.
        this.latitude = Double.valueOf(place.getLatLng().latitude);
        this.longitude = Double.valueOf(place.getLatLng().longitude);
        this.locationInput.setText(place.getName());
      }
      else if (resultCode == 2)
      {
        com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(this, data);
      }
    }
  }
  
  /**
   * The request code is not checked, and only the first grant result is read, which belongs to the
   * fine-location permission requested in fetchCurrentLocation.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty result, as from a cancelled request, shows the toast.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      fetchCurrentLocation();
      return;
    }
    Toast.makeText(this, R.string.error_location_permission, Toast.LENGTH_SHORT).show();
  }
}
