/*
 * Fetches the signed-in user's own profile from the server and shows it in text views and a photo.
 * After view injection, initViews sets the toolbar labels and calls loadProfile. When the request
 * succeeds, the model is stored in profile and drawn by bindProfile. That same field is handed to
 * the edit screen, and whatever the edit screen returns replaces it and is drawn again by
 * bindProfile. Server error bodies are read for a message, which is shown in an alert.
 */
package com.solnelio.profile;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.profile.ProfileModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.GlideManagers;
import com.solnelio.utils.PreferencesHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.HashMap;

/**
 * Activity that shows the logged-in user's profile. Editing round-trips through request code 123
 * and the "user_data" extra.
 */
@EActivity(R.layout.activity_myprofile)
public class MyProfileActivity extends BaseActivity {

    @ViewById(R.id.tvTitle)
    TextView titleView;

    @ViewById(R.id.tvNext)
    TextView editButtonView;

    @ViewById(R.id.imgUser)
    ImageView photoView;


    @ViewById(R.id.tvName)
    TextView nameAgeView;

    @ViewById(R.id.tvadd)
    TextView ageView;

    @ViewById(R.id.tvabout)
    TextView aboutView;

    @ViewById(R.id.tvGender)
    TextView genderView;

    @ViewById(R.id.tvInt)
    TextView interestedInView;

    @ViewById(R.id.tvLocation)
    TextView locationView;

    @ViewById(R.id.tvdob)
    TextView dobView;

    @ViewById(R.id.tvUni)
    TextView collegeView;

    @ViewById(R.id.tvWork)
    TextView workView;


    /**
     * Shared by loadProfile, openEditProfile and onActivityResult; it is null until the first
     * successful fetch and afterwards holds the last model that was drawn.
     */
    private ProfileModel profile;

    /**
     * Runs once the annotated views are injected, so every view field is non-null here and
     * loadProfile can bind into them.
     */
    @AfterViews
    void initViews() {
        titleView.setText(getString(R.string.my_profile));
        editButtonView.setText(getString(R.string.edit));
        loadProfile();
    }

    @Click(R.id.tvNext)
    void openEditProfile() {
        // profile stays null until loadProfile succeeds, and whatever it holds is passed as is.
        startActivityForResult(new Intent(this, EditProfileActivity_.class).putExtra("user_data", profile), 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 123 is handled. The updated profile is read from the
        // "user_data" extra and rebound.
        if (resultCode == this.RESULT_OK && requestCode == 123) {
            profile = data.getParcelableExtra("user_data");
            bindProfile(profile);
        }
    }

    private void loadProfile() {
        // Without a network the method returns before the progress indicator is shown, so no
        // dismiss is needed and profile stays as it was.
        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);
        HashMap<String, Object> map = new HashMap<>();
        // Both ids are the stored user_id, so the request fetches the user's own profile. An empty
        // string is sent when no id is stored.
        map.put("login_user_id", PreferencesHelper.getPreference(this, "user_id", String.class, ""));
        map.put("profile_user_id", PreferencesHelper.getPreference(this, "user_id", String.class, ""));
        ApiFactory.getSwypeApi().getProfile(map, userToken).enqueue(new retrofit2.Callback<ResponseModel<ProfileModel>>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel<ProfileModel>> call, retrofit2.Response<ResponseModel<ProfileModel>> response) {
                // Dismissed first so the indicator closes on every response path, including the
                // one that shows nothing.
                dismissProgress();

                // A response whose body or data is null falls through to the error branch. If it
                // also has no error body, the only visible effect is the dismissed indicator.
                if (response.body() != null && response.body().getData() != null) {
                    profile = response.body().getData();
                    // The base URL is copied into the model because bindProfile builds image paths
                    // from the model alone.
                    profile.setDefault_url(response.body().getImageUrl());
                    bindProfile(profile);
                } else if (response.errorBody() != null) {
                    String res = AppUtils.readStream(response.errorBody().byteStream());
                    // This is a plain substring test on the raw text. Any error body containing
                    // "message" is parsed as a CommanResponse, handed to onCommanResponse, and its
                    // message is shown. Any other error body gets the generic alert.
                    if (res.contains("message")) {
                        CommanResponse commanResponse = new com.google.gson.Gson().fromJson(res, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(MyProfileActivity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(MyProfileActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<ProfileModel>> call, Throwable t) {
                // Network or conversion failures are logged and shown with the generic alert. The
                // indicator is closed last here, unlike in onResponse.
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(MyProfileActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    private void bindProfile(ProfileModel profileModel) {
        // Only the first image is considered, and only when its order number is 1. Otherwise an
        // empty path is passed to the request manager.
        if (profileModel.getImages() != null && profileModel.getImages().size() > 0) {
            String imagesPath = "";
            int position = profileModel.getImages().get(0).getOrder_number();
            if (position == 1) {
                String imageName = profileModel.getImages().get(0).getImage_name();
                String baseUrl = profileModel.getDefault_url();
                // For example, a base URL B, user id 7 and image name a.jpg give the path
                // "B/7/a.jpg".
                imagesPath = baseUrl + "/" + profileModel.getId() + "/" + imageName;
            }
            // Glide is called only when the image list is non-empty. With no images, photoView
            // keeps whatever it already showed. The placeholder covers the time the image is
            // loading.
            GlideManagers.getRequestManager(this)
                    .loadString(imagesPath)
                    .applyOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.place_holder_icon))
                    .into(photoView);
        }

        // Rendered as "name , age".
        nameAgeView.setText(profileModel.getName() + " , " + profileModel.getUserAge());
        // Empty or null optional fields show "-". Date of birth and location are set unchanged.
        aboutView.setText(TextUtils.isEmpty(profileModel.getAboutMe()) ? "-" : profileModel.getAboutMe());
        genderView.setText(TextUtils.isEmpty(profileModel.getGender()) ? "-" : profileModel.getGender());
        interestedInView.setText(TextUtils.isEmpty(profileModel.getInterestedIn()) ? "-" : profileModel.getInterestedIn());
        dobView.setText(profileModel.getDob());
        locationView.setText(profileModel.getLocation());
        collegeView.setText(TextUtils.isEmpty(profileModel.getCollege()) ? "-" : profileModel.getCollege());
        workView.setText(TextUtils.isEmpty(profileModel.getWork()) ? "-" : profileModel.getWork());
    }
}
