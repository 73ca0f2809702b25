/*
 * Sends a contact message made of an e-mail, a title and a body to the contact endpoint.
 * setupViews titles the screen, hides the next button and pre-fills the e-mail from stored
 * preferences. validateAndSubmit requires a title and a message. submitContactForm then posts all
 * three with the inherited userId and userToken and shows the reply, closing the screen after a
 * success message is dismissed.
 */
package com.solnelio.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsActivity extends BaseActivity {

    /**
     * These views are read without null checks and must be bound before either method runs.
     */
    TextView titleView;
    TextView nextButton;
    EditText emailField;
    EditText subjectField;
    EditText messageField;

    void setupViews() {
        titleView.setText(getString(R.string.contact_us));
        nextButton.setVisibility(View.GONE);
        // A stored e-mail is shown read-only.
        if(!TextUtils.isEmpty(PreferencesHelper.getPreference(this, "user_email", String.class, ""))){
            emailField.setText(PreferencesHelper.getPreference(this, "user_email", String.class, ""));
            emailField.setEnabled(false);
        }
    }

    void validateAndSubmit(){
        String errorMessage = "";
        // Title and message are checked after trimming, title first. Text made only of spaces
        // counts as missing, and only one alert appears.
        if(TextUtils.isEmpty(subjectField.getText().toString().trim())){
            errorMessage = "Please enter title";
        }else if(TextUtils.isEmpty(messageField.getText().toString().trim())){
            errorMessage = "Please enter message";
        }else{
            submitContactForm();
            return;
        }
        AppUtils.showAlert(this, errorMessage);
    }

    private void submitContactForm(){
        // Without a connection nothing is sent and no loader is shown.
        if(!AppUtils.checkNetwork(this, true))
            return;
        showLoading(this);

        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id",userId);
        // The e-mail is read even when the field was disabled in setupViews, so the stored address
        // is what gets sent.
        map.put("contact_email", emailField.getText().toString().trim());
        map.put("title", subjectField.getText().toString().trim());
        map.put("message", messageField.getText().toString().trim());

        ApiFactory.getSwypeApi().contactUs(userToken, map).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                // Any parsed body counts as success here. Its message is shown as HTML, and
                // dismissing it closes the screen.
                if(response.body()!=null){
                    AppUtils.showHtmlAlert(ContactUsActivity.this, response.body().getMessage(), (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                    });
                }else{
                    String strResponse = AppUtils.readStream(response.errorBody().byteStream());
                    if(strResponse.contains("message")){
                        CommanResponse mResponse = new Gson().fromJson(strResponse, CommanResponse.class);
                        // The parsed refusal goes to the superclass's onCommanResponse before its
                        // message is shown.
                        onCommanResponse(mResponse);
                        AppUtils.showAlert(ContactUsActivity.this, mResponse.getMessage());
                    }else
                        AppUtils.showAlert(ContactUsActivity.this, getString(R.string.error_while_requesting));
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                // Failures without a usable reply are logged and shown as the generic request
                // error.
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(ContactUsActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }
}
