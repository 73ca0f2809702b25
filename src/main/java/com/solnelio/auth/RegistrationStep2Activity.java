/*
 * Second registration screen: it takes the partly filled registration record from the previous
 * screen, collects match preferences (age range, distance, interested-in gender, relationship
 * intention) and profile text, and submits them. Relationship intentions are fetched from the API
 * once the views are ready and fill the spinner, with a placeholder entry at position 0. On
 * continue, the record is filled from the widgets and a QuickBlox user is signed up with the
 * email. Only after that succeeds is the returned QuickBlox id stored and the record sent to the
 * app's register endpoint. A successful registration opens the third registration screen in a new
 * task, passing the server's user data or id plus the QuickBlox user.
 */
package com.solnelio.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.gson.Gson;
import com.quickblox.users.model.QBUser;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.StaticPageModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

@EActivity
public class RegistrationStep2Activity extends BaseActivity {

    @ViewById
    CrystalRangeSeekbar ageRangeSeekbar;

    @ViewById
    CrystalSeekbar distanceSeekbar;

    @ViewById
    Spinner intentionSpinner;

    @ViewById
    TextView maleButton, femaleButton, othersButton, ageRangeText, distanceText, headerLabel;

    @ViewById
    EditText collegeInput, workInput;

    /**
     * Read from the launching intent in initGenderSelection, filled field by field in
     * continueButton, then updated with the QuickBlox id before being sent to the register API.
     */
    private RegistrationModel registrationData;

    /**
     * Starts as the locally built user in signUpWithQuickblox and is replaced by the user the
     * server returns, which is then passed to the next screen.
     */
    private QBUser quickbloxUser;

    /**
     * The interested-in value sent on submit; it stays "Male" if the user's own gender matches
     * neither case in initGenderSelection and no select method is called.
     */
    private String gender = "Male";

    @ViewById
    EditText aboutMeInput;

    /**
     * Backs the spinner adapter; index 0 is always the placeholder added in loadIntentions, so
     * spinner positions match list indexes.
     */
    private ArrayList<StaticPageModel> intentions = new ArrayList<>();

    @AfterViews
    void setupViews() {
        // Must run first because it loads registrationData from the intent, which every later step
        // reads and writes.
        initGenderSelection();
        headerLabel.setVisibility(View.GONE);
        // Method references adapt the seekbar listener interfaces to the two label updaters, so
        // the labels follow each drag.
        ageRangeSeekbar.setOnRangeSeekbarChangeListener(this::showAgeRange);
        distanceSeekbar.setOnSeekbarChangeListener(this::showDistance);
        loadIntentions();
    }

    /**
     * Clears focus from any text field while dragging, then labels the value in miles, e.g. 25
     * becomes "25mi.".
     */
    private void showDistance(Number number) {
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        distanceText.setText(number + "mi.");
    }

    /**
     * Same focus clearing as showDistance; a range of 18 to 30 is shown as "18 - 30".
     */
    private void showAgeRange(Number min, Number max) {
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        ageRangeText.setText(min + " - " + max);
    }

    /**
     * Each of the three select methods sets gender and paints the chosen button pink with white
     * text and the other two white with black text, using left, center and right drawables to keep
     * the segmented look.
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

    void selectFemale() {
        gender = "Female";
        maleButton.setBackgroundResource(R.drawable.button_white_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        femaleButton.setBackgroundResource(R.drawable.button_pink_center);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        othersButton.setBackgroundResource(R.drawable.button_white_right);
        othersButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    void selectOthers() {
        gender = "Others";
        maleButton.setBackgroundResource(R.drawable.button_white_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        femaleButton.setBackgroundResource(R.drawable.button_white_center);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        othersButton.setBackgroundResource(R.drawable.button_pink_right);
        othersButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    // Preselects the opposite gender as the one the user is interested in
    private void initGenderSelection() {
        // Any other value, such as "Others", matches no case, leaving the default gender and
        // button styles as set by the layout.
        registrationData = getIntent().getParcelableExtra("registration_data");
        switch (registrationData.getGender().toLowerCase()) {
            case "male":
                selectFemale();
                break;
            case "female":
                selectMale();
                break;
        }
    }

    /**
     * Bound by the annotation to the view whose id matches the method name; it validates, copies
     * every input into registrationData, then starts the two-step sign-up chain.
     */
    @Click
    void continueButton() {
        if (!AppUtils.checkNetwork(this, true))
            return;

        // A null adapter means intentions never loaded; position 0 is the placeholder with id -1,
        // so either case blocks submission.
        if (intentionSpinner.getAdapter() == null || intentionSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert(this, getString(R.string.please_select_intention));
            return;
        }

        // Seekbar values are Number objects and are truncated to int for the model.
        registrationData.setMinAge(ageRangeSeekbar.getSelectedMinValue().intValue());
        registrationData.setMaxAge(ageRangeSeekbar.getSelectedMaxValue().intValue());
        registrationData.setMaxDistance(distanceSeekbar.getSelectedMaxValue().intValue());
        registrationData.setInterestedIn(gender);
        registrationData.setCollege(collegeInput.getText().toString().trim());
        registrationData.setWork(workInput.getText().toString().trim());
        registrationData.setAboutMe(aboutMeInput.getText().toString().trim());
        // Safe to cast because the adapter holds only StaticPageModel items, and the check above
        // ensures a real intention is picked.
        registrationData.setFk_relationshipIntent_id(((StaticPageModel) intentionSpinner.getSelectedItem()).getId());
        registrationData.setDeviceToken(getDeviceToken());

        // Set signup method
        if (registrationData.isFromFb())
            registrationData.setSignUpMethod(2);
        else
            registrationData.setSignUpMethod(1);

        // The spinner shown here is dismissed by the QuickBlox callback, which shows it again for
        // the register request.
        showLoading(this);
        signUpWithQuickblox();
    }

    /**
     * Uses the email as the QuickBlox login; on success the server's user id is copied into
     * registrationData so the backend registration links the two accounts.
     */
    private void signUpWithQuickblox() {
        quickbloxUser = new QBUser(registrationData.getEmail(), "QUICKBLOX_USER_PASSWORD");
        quickbloxUser.setFullName(registrationData.getName());
        quickbloxUser.setEmail(registrationData.getEmail());
        com.quickblox.users.QBUsers.signUp(quickbloxUser).performAsync(new com.quickblox.core.QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle bundle) {
                dismissProgress();
                showLoading(RegistrationStep2Activity.this);
                quickbloxUser = user;
                // The QuickBlox id has to be stored before registerUser, because registerUser
                // sends registrationData as it stands.
                registrationData.setQuickblox_id(user.getId());
                registerUser();
            }

            @Override
            public void onError(com.quickblox.core.exception.QBResponseException error) {
                dismissProgress();
                DebugLog.logInfo("onError: Signup QuickBlox" + error.getLocalizedMessage());
                // Only a 422 whose first error reads "email has already been taken." (ignoring
                // case) shows the server's own message; any other failure shows a generic retry
                // prompt.
                if (error.getHttpStatusCode() == 422 && error.getErrors().size() > 0 && !TextUtils.isEmpty(error.getErrors().get(0)) && (error.getErrors().get(0)).equalsIgnoreCase("email has already been taken.")) {
                    AppUtils.showAlert(RegistrationStep2Activity.this, error.getMessage());
                    return;
                }
                AppUtils.showAlert(RegistrationStep2Activity.this, getString(R.string.please_try_again));
            }
        });
    }

    /**
     * Skips loading with no network, which leaves the spinner without an adapter, so
     * continueButton will keep refusing until the screen is reopened.
     */
    private void loadIntentions() {
        if (!AppUtils.checkNetwork(this, true))
            return;

        showLoading(this);
        ApiFactory.getSwypeApi().getRelationshipIntents().enqueue(new Callback<ResponseModel<List<StaticPageModel>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<StaticPageModel>>> call, Response<ResponseModel<List<StaticPageModel>>> response) {
                dismissProgress();
                if (response.body() != null && response.body().getStatus() == 200) {
                    // An empty or null list leaves the spinner untouched; otherwise the list is
                    // rebuilt from scratch so repeated loads do not duplicate entries.
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        intentions.clear();
                        // Placeholder with id -1 occupies position 0 and acts as the spinner's
                        // hint text.
                        StaticPageModel model = new StaticPageModel();
                        model.setId(-1);
                        model.setIntent("Please Select Intention");
                        intentions.add(model);
                        intentions.addAll(response.body().getData());


                        ArrayAdapter<StaticPageModel> arrayAdapter = new ArrayAdapter<StaticPageModel>(RegistrationStep2Activity.this,
                                android.R.layout.simple_spinner_item, intentions) {
                            @Override
                            public View getDropDownView(int position, View convertView,
                                                        ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                // Grays the placeholder row in the dropdown so it looks disabled,
                                // and paints every real intention black.
                                if (position == 0) {
                                    // Set the disable item text color
                                    tv.setTextColor(ContextCompat.getColor(RegistrationStep2Activity.this, R.color.gray));
                                } else {
                                    tv.setTextColor(ContextCompat.getColor(RegistrationStep2Activity.this, R.color.black));
                                }
                                return view;
                            }

                            // Returning false for position 0 keeps the placeholder from being
                            // picked in the dropdown, though it stays selected at start.
                            @Override
                            public boolean isEnabled(int position) {
                                // Disable the first item from Spinner
                                // First item will be use for hint
                                return position != 0;
                            }
                        };

                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        intentionSpinner.setAdapter(arrayAdapter);

                        // Restyles the collapsed spinner view each time an item is selected,
                        // removing padding and applying the app's value text style.
                        intentionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ((TextView) view).setPadding(0, 0, 0, 0);
                                ((TextView) view).setTextAppearance(RegistrationStep2Activity.this, R.style.AppTheme_TextView_Val);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } else {
                    // Non-200 or empty-body responses read the error body; if it contains a
                    // "message" key it is parsed with Gson and that message is shown, otherwise a
                    // generic error.
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse commanResponse = new Gson().fromJson(json, CommanResponse.class);
                        AppUtils.showAlert(RegistrationStep2Activity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(RegistrationStep2Activity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<StaticPageModel>>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(RegistrationStep2Activity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Second step of sign-up, reached only from the QuickBlox success callback; it posts the
     * completed registrationData.
     */
    private void registerUser() {
        // The progress dialog from the QuickBlox callback is still open here, so it must be
        // dismissed before returning.
        if (!AppUtils.checkNetwork(this, true)) { dismissProgress(); return; }
        showLoading(this);
        ApiFactory.getSwypeApi().register(registrationData).enqueue(new Callback<ResponseModel<AuthenticationModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<AuthenticationModel>> call, Response<ResponseModel<AuthenticationModel>> response) {
                dismissProgress();
                if (response.body() != null && response.body().getStatus() == 200) {
                    // Copies the Facebook image onto the returned user data before it is passed
                    // on.
                    response.body().getData().setProfile_image(registrationData.getFbImage());
                    // Facebook sign-ups pass the whole returned user object as "user_data"; others
                    // pass only the user id as a string under "user_id". Both carry the QuickBlox
                    // user, and the task-clearing flags keep Back from returning to the
                    // registration screens.
                    if (registrationData.isFromFb())
                        startActivity(new Intent(RegistrationStep2Activity.this, Registration3Activity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("user_data", response.body().getData()).putExtra("qbuser", quickbloxUser));
                    else
                        startActivity(new Intent(RegistrationStep2Activity.this, Registration3Activity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("user_id", String.valueOf(response.body().getData().getId())).putExtra("qbuser", quickbloxUser));

                } else {
                    // Same error handling as loadIntentions: a server message if the body has one,
                    // otherwise a generic error.
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse commanResponse = new Gson().fromJson(json, CommanResponse.class);
                        AppUtils.showAlert(RegistrationStep2Activity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(RegistrationStep2Activity.this, getString(R.string.error_while_requesting));
                    }

                }
            }

            // Network or parse failures log the cause, alert the user and close the progress
            // dialog left open by registerUser.
            @Override
            public void onFailure(Call<ResponseModel<AuthenticationModel>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(RegistrationStep2Activity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }
}
