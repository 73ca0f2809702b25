/*
 * Checks a current password and a new one typed twice, then posts them to the change-password
 * endpoint. setupViews labels the screen and filters the three fields. validateAndSubmit reports
 * the first failed check in an alert or hands off to changePassword. That method builds the
 * request from the fields plus the inherited userId and userToken. Its asynchronous callback
 * closes the screen once the user dismisses the server's success message, or shows the server's or
 * a generic error.
 */
package com.solnelio.profile;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * All five views are read without null checks, so they must be bound before setupViews or
     * validateAndSubmit runs.
     */
    TextView titleView;
    TextView saveButton;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;

    void setupViews() {
        titleView.setText(getString(R.string.change_password));
        saveButton.setText(getString(R.string.save));
        setNoSpaceFilter(oldPasswordField);
        setNoSpaceFilter(newPasswordField);
        setNoSpaceFilter(confirmPasswordField);
    }

    void validateAndSubmit() {
        // The keyboard is hidden first on every path, whether an alert or a request follows.
        AppUtils.hideKeyboard(this);
        String errorMessage = "";
        // Checks run top to bottom and only the first failure is reported: blank current password,
        // current password under 6 characters, blank new password, new password under 6, then new
        // and confirmation differing after trimming. Example: current "secret1" and new "abc" stop
        // at the fourth check with error_password_length.
        if(TextUtils.isEmpty(oldPasswordField.getText().toString().trim())){
            errorMessage = getString(R.string.error_curr_password);
        }
        else if(oldPasswordField.getText().toString().length() < 6){
            errorMessage = getString(R.string.error_password_length);
        }else if(TextUtils.isEmpty(newPasswordField.getText().toString().trim())){
            errorMessage = getString(R.string.error_new_password);
        }else if(newPasswordField.getText().toString().length() < 6){
            errorMessage = getString(R.string.error_password_length);
        }else if(!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())){
            errorMessage = getString(R.string.error_password_not_match);
        }else{
            // The early return keeps the alert below from showing on the valid path.
            changePassword();
            return;
        }

        AppUtils.showAlert(this, errorMessage);
    }

    private void changePassword(){
        // Without a connection the method returns before showLoading, so no progress indicator is
        // left open.
        if(!AppUtils.checkNetwork(this, true))
            return;
        showLoading(this);
        HashMap<String, Object> map = new HashMap<>();
        // userId and userToken are not declared here and come from the superclass. Passwords are
        // sent trimmed, matching how they were compared.
        map.put("user_id", userId);
        map.put("old_password", oldPasswordField.getText().toString().trim());
        map.put("new_password", newPasswordField.getText().toString().trim());

        ApiFactory.getSwypeApi().changePassword(userToken, map).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                // Success needs a parsed body whose status is 200. A null body or any other status
                // takes the error branch.
                if(response.body()!=null && response.body().getStatus() == 200){
                    AppUtils.showHtmlAlert(ChangePasswordActivity.this, response.body().getMessage(), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The screen closes only after the user taps the dialog button.
                            finish();
                        }
                    });
                }else{
                    String strResponse = AppUtils.readError(response);
                    // The refusal is parsed as CommanResponse only when it contains "message";
                    // otherwise a generic error is shown.
                    if(strResponse.contains("message")){
                        CommanResponse mResponse = new Gson().fromJson(strResponse, CommanResponse.class);
                        AppUtils.showAlert(ChangePasswordActivity.this, mResponse.getMessage());
                    }else
                        AppUtils.showAlert(ChangePasswordActivity.this, getString(R.string.error_while_requesting));
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                // Reached when the call fails without a usable reply. The message is logged and
                // the user sees the generic request error.
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(ChangePasswordActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }
}
