/*
 * Lets a user ask for a password reset by email. validateAndSubmit checks the trimmed email text
 * and passes only a non-empty, valid address to sendResetLink. That method checks the network,
 * shows a loading indicator and posts the address. A status-200 body shows the server's message as
 * an HTML alert whose button closes the screen, and any other outcome shows an error alert.
 */
package com.solnelio.auth;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;

import retrofit2.Response;

public class ForgotpasswordActivity extends BaseActivity {

    TextView titleView;

    TextView subtitleView;

    ImageView illustrationView;

    // EditText Fields

    EditText emailField;

    void goBack() {
        onBackPressed();
    }

    /**
     * The keyboard is hidden before either outcome, so it is gone whether the request goes out or
     * an alert appears.
     */
    void validateAndSubmit() {
        AppUtils.hideKeyboard(this);
        if (!TextUtils.isEmpty(emailField.getText().toString().trim()) && AppUtils.isValidEmail(emailField.getText().toString().trim())) {
            sendResetLink();
        } else {
            AppUtils.showAlert(this, getString(R.string.error_email));
        }
    }

    // Network Requests


    private void sendResetLink() {
        if (!AppUtils.checkNetwork(this, true)) {
            return;
        }

        showLoading(this);
        ApiFactory.getSwypeApi().forgotPassword(emailField.getText().toString().trim()).enqueue(new retrofit2.Callback<ResponseModel<AuthenticationModel>>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel<AuthenticationModel>> call, Response<ResponseModel<AuthenticationModel>> response) {
                // The progress is dismissed before the status is checked, so every response path
                // ends with it closed.
                dismissProgress();
                if (response.body() != null && response.body().getStatus() == 200) {
                    // finish runs only from the dialog button, so the screen stays open while the
                    // message is shown.
                    AppUtils.showHtmlAlert(ForgotpasswordActivity.this, response.body().getMessage(), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });

                } else {
                    // The error text is parsed as a CommanResponse only when it contains
                    // "message". onCommanResponse from the base class gets it before its message
                    // is shown, and otherwise a generic error string is used.
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse error = new Gson().fromJson(json, CommanResponse.class);
                        onCommanResponse(error);
                        AppUtils.showAlert(ForgotpasswordActivity.this, error.getMessage());
                    } else {
                        AppUtils.showAlert(ForgotpasswordActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<AuthenticationModel>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(ForgotpasswordActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }


    /**
     * Sets the forgot-password title, hides the subtitle and shows the illustration.
     */
    void showSentState() {
        titleView.setText(getString(R.string.forgot_password));
        subtitleView.setVisibility(View.GONE);
        illustrationView.setVisibility(View.VISIBLE);
    }
}
