/*
 * Signs a user in by email and password or through Facebook, then goes to the main screen or to
 * registration. onLoginClicked validates the fields, fills the shared registrationModel and calls
 * loginWithEmail. The Facebook helper built in initFacebook fills the same model with the Facebook
 * token, the device token and sign-up method 2, then calls loginWithFacebookToken. On success both
 * requests write the session values to preferences and open the main screen in a fresh task. A
 * Facebook account the server marks as new goes to the first registration step instead.
 */
package com.solnelio.auth;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.RegistrationModel;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.FacebookLoginHelper;
import com.solnelio.utils.PreferencesHelper;

import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    // EditText Fields

    EditText emailField;

    EditText passwordField;

    // Model

    private RegistrationModel registrationModel = new RegistrationModel();

    // Facebook Login

    private FacebookLoginHelper facebookHelper;
    /**
     * Set by the Facebook callback and read only when the server reports a new user, to give the
     * registration screen the Facebook image.
     */
    private String profileImageUrl = null;

    /**
     * Must run before onFacebookClicked or onActivityResult, since both call facebookHelper, which
     * stays null until this method assigns it. It also applies the no-space filter to the password
     * field.
     */
    void initFacebook() {
        setNoSpaceFilter(passwordField);

        facebookHelper = new FacebookLoginHelper(this, (facebookToken, imageUrl) -> {
            showLoading(this);
            registrationModel.setFb_access_token(facebookToken.getToken());
            registrationModel.setDeviceToken(getDeviceToken());
            // Sign-up method 2 marks a Facebook sign-in; the same value is compared when
            // "is_fb_user" is stored after a successful response.
            registrationModel.setSignUpMethod(2);
            profileImageUrl = imageUrl;
            loginWithFacebookToken();
        });
    }

    void onLoginClicked() {

        // Validation runs on the trimmed text, as the stored email below is trimmed.
        if (TextUtils.isEmpty(emailField.getText().toString().trim()) || !AppUtils.isValidEmail(emailField.getText().toString().trim())) {
            AppUtils.showAlert(this, getString(R.string.error_email));
            return;
        }

        // Emptiness is checked on the raw password text, while the value stored below is trimmed.
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            AppUtils.showAlert(this, getString(R.string.error_password));
            return;
        }

        registrationModel.setEmail(emailField.getText().toString().trim());
        registrationModel.setPassword(passwordField.getText().toString().trim());
        registrationModel.setDeviceToken(getDeviceToken());

        // By this point the model holds a trimmed, valid email, a non-empty password and the
        // current device token.
        loginWithEmail();
    }

    void openRegistration() {
        startActivity(new Intent(this, Registration1Activity_.class));
    }

    void openForgotPassword() {
        startActivity(new Intent(this, ForgotpasswordActivity_.class));
    }

    void onFacebookClicked() {
        if (!AppUtils.checkNetwork(this, true)) {
            return;
        }

        facebookHelper.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so the Facebook helper can finish its login flow; this relies
        // on initFacebook having created the helper.
        facebookHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // Network Requests


    private void loginWithEmail() {
        if (!AppUtils.checkNetwork(this, true)) {
            return;
        }

        showLoading(this);
        ApiFactory.getSwypeApi().login(registrationModel).enqueue(new retrofit2.Callback<ResponseModel<AuthenticationModel>>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel<AuthenticationModel>> call, Response<ResponseModel<AuthenticationModel>> response) {
                // The keyboard is hidden only once a response arrives, on success and error alike;
                // a failed call leaves it as it is.
                AppUtils.hideKeyboard(LoginActivity.this);
                dismissProgress();
                if (response.body() != null && response.body().getStatus() == 200) {

                    // Store credentials
                    PreferencesHelper.putValue(LoginActivity.this, "is_login", true);
                    PreferencesHelper.putValue(LoginActivity.this, "user_id", String.valueOf(response.body().getData().getId()));
                    PreferencesHelper.putValue(LoginActivity.this, "user_token", response.body().getData().getAccessToken());
                    PreferencesHelper.putValue(LoginActivity.this, "user_name", response.body().getData().getName());
                    PreferencesHelper.putValue(LoginActivity.this, "user_email", response.body().getData().getEmail());
                    PreferencesHelper.putValue(LoginActivity.this, "qb_id", response.body().getData().getQuickbloxId());
                    // is_fb_user is true only when the server reports sign-up method 2, the value
                    // the Facebook path sends.
                    PreferencesHelper.putValue(LoginActivity.this, "is_fb_user", response.body().getData().getSignUpMethod() == 2);

                    // The path is joined as image_url/id/profile_image, so image_url "base", id 42
                    // and profile_image "a.jpg" give "base/42/a.jpg". With no profile image, any
                    // earlier "user_image" value is left as it was.
                    if (!TextUtils.isEmpty(response.body().getData().getProfile_image())) {
                        StringBuilder imagePath = new StringBuilder(response.body().getData().getImage_url());

                        imagePath.append("/").append(response.body().getData().getId());
                        imagePath.append("/").append(response.body().getData().getProfile_image());
                        PreferencesHelper.putValue(LoginActivity.this, "user_image", imagePath.toString());
                    }

                    // NEW_TASK with CLEAR_TASK removes this screen and all below it, so Back from
                    // the main screen does not return to login. This path passes the email as an
                    // extra.
                    Intent intent = new Intent(LoginActivity.this, MainActivity_.class)
                            .putExtra("user_email", response.body().getData().getEmail())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                } else {
                    // A body that is missing or not status 200 lands here. The error text becomes
                    // a CommanResponse only when it contains "message", and otherwise a generic
                    // error is shown.
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse error = new Gson().fromJson(json, CommanResponse.class);
                        AppUtils.showAlert(LoginActivity.this, error.getMessage());
                    } else {
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<AuthenticationModel>> call, Throwable t) {
                // On a failed call the alert is shown first and the progress is dismissed after
                // it.
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(LoginActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Called from the Facebook callback, which has already set the token, device token and sign-up
     * method on registrationModel.
     */
    private void loginWithFacebookToken() {
        if (!AppUtils.checkNetwork(this, true)) {
            // The Facebook callback has already shown the loading.
            dismissProgress();
            return;
        }

        showLoading(this);
        ApiFactory.getSwypeApi().facebookLogin(registrationModel).enqueue(new retrofit2.Callback<ResponseModel<AuthenticationModel>>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel<AuthenticationModel>> call, Response<ResponseModel<AuthenticationModel>> response) {
                dismissProgress();
                // As for email login, only a result with status 200 counts as an answer.
                if (response.body() != null && response.body().getStatus() == 200) {
                    // A new user has no account yet, so nothing is stored. The server's data, with
                    // the Facebook image URL in place of its profile image, and the Facebook token
                    // go to the first registration step. That step then hides the password fields
                    // and locks the prefilled values.
                    if (response.body().isNew_user()) {
                        // prefill registration data
                        response.body().getData().setProfile_image(profileImageUrl);
                        startActivity(new Intent(LoginActivity.this, Registration1Activity_.class)
                                .putExtra("user_data", response.body().getData())
                                .putExtra("user_token", registrationModel.getFb_access_token())
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                    } else {
                        // Store credentials
                        PreferencesHelper.putValue(LoginActivity.this, "is_login", true);
                        PreferencesHelper.putValue(LoginActivity.this, "user_id", String.valueOf(response.body().getData().getId()));
                        PreferencesHelper.putValue(LoginActivity.this, "user_token", response.body().getData().getAccessToken());
                        PreferencesHelper.putValue(LoginActivity.this, "user_name", response.body().getData().getName());
                        PreferencesHelper.putValue(LoginActivity.this, "user_email", response.body().getData().getEmail());
                        PreferencesHelper.putValue(LoginActivity.this, "qb_id", response.body().getData().getQuickbloxId());
                        PreferencesHelper.putValue(LoginActivity.this, "is_fb_user", response.body().getData().getSignUpMethod() == 2);

                        // As for email login, the image path is built only when a profile image
                        // name exists.
                        if (!TextUtils.isEmpty(response.body().getData().getProfile_image())) {
                            StringBuilder imagePath = new StringBuilder(response.body().getData().getImage_url());

                            imagePath.append("/").append(response.body().getData().getId());
                            imagePath.append("/").append(response.body().getData().getProfile_image());

                            PreferencesHelper.putValue(LoginActivity.this, "user_image", imagePath.toString());
                        }

                        // Unlike the email path, the main screen receives the user id here rather
                        // than the email.
                        Intent intent = new Intent(LoginActivity.this, MainActivity_.class)
                                .putExtra("user_id", response.body().getData().getId())
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);
                    }
                } else {
                    // Errors are handled as on the email path: a parsed "message" if present,
                    // otherwise a generic error.
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse error = new Gson().fromJson(json, CommanResponse.class);
                        AppUtils.showAlert(LoginActivity.this, error.getMessage());
                    } else {
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<AuthenticationModel>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(LoginActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }
}
