/*
 * Edits the profile passed in as the "user_data" extra: six photo slots, gender, three text fields
 * and three privacy switches, saved through a chain of stages. imagePaths records each slot's
 * state, and on submit the server images being replaced or removed are first deleted from S3 in
 * parallel tasks. New local files then upload to S3, the QuickBlox user's custom data is refreshed
 * once those uploads finish, and finally the profile goes to the API. Each stage starts the next
 * from its last callback, with replacedImageCount, newImageCount and uploadedCount deciding when a
 * stage is done, and a successful save returns the edited profile as the activity result.
 */
package com.solnelio.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.imagepickerview.ImagePickerUtils;
import com.quickblox.users.model.QBUser;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.models.home.UserCustomDataModel;
import com.solnelio.models.profile.ProfileModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.FileNameUtils;
import com.solnelio.utils.GlideManagers;
import com.solnelio.utils.PreferencesHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProfileEditActivity extends BaseActivity implements OnValueChangedListener {

    /**
     * Slot index 0..5 of the last tapped button; setSelectedImage writes the picked file to this
     * slot, so it must stay the same between the tap and the picker result.
     */
    private int selectedSlot;

    TextView titleText;

    TextView saveText;

    TextView maleButton;

    TextView femaleButton;

    TextView otherButton;

    EditText collegeEdit;

    EditText workEdit;

    EditText aboutMeEdit;

    FrameLayout imageSlot1;

    FrameLayout imageSlot2;

    FrameLayout imageSlot3;

    FrameLayout imageSlot4;

    FrameLayout imageSlot5;

    FrameLayout imageSlot6;

    Switch notShowAgeSwitch;

    Switch notShowDistanceSwitch;

    Switch privacySwitch;

    private ProfileModel profile;
    private String gender;
    private ImagePickerUtils imagePicker;

    private com.miguelbcr.ui.rx_paparazzo2.entities.Options pickerOptions = null;


    /**
     * Index i holds the views of the slot labelled i+1; server order numbers 1..6 map to indices
     * 0..5.
     */
    private ImageView[] userImageViews = new ImageView[6];
    private ImageView[] actionButtonViews = new ImageView[6];

    // Slot index -> local file path of a newly picked image, "Already Set" for an image
    // already on the server, or "delete this" for a server image marked for removal.
    private HashMap<Integer, String> imagePaths = new HashMap<>();
    /**
     * Number of slots holding a local file path at submit; the QuickBlox step runs when
     * uploadedCount reaches it.
     */
    private int newImageCount = 0;
    /**
     * Number of slots whose server image must still go before new uploads start, either because a
     * new file replaces it or because it is marked "delete this".
     */
    private int replacedImageCount = 0;

    /**
     * Holds only the most recently started delete task; earlier ones from the same save are not
     * referenced.
     */
    private DeleteImageTask deleteTask;

    /**
     * Completed uploads in the current save, reset by uploadPendingImages.
     */
    private int uploadedCount = 0;

    private TextView numberLabel1;
    private TextView numberLabel2;
    private TextView numberLabel3;
    private TextView numberLabel4;
    private TextView numberLabel5;
    private TextView numberLabel6;

    void initScreen() {
        // initViews must run before loadProfileData, which loads server images into the slot view
        // arrays it fills.
        initViews();
        titleText.setText(getString(R.string.edit_profile));
        saveText.setText(getString(R.string.save));

        loadProfileData();

        // uploadImage reads this client's configuration, so it is initialized before any save can
        // start.
        AWSMobileClient.getInstance().initialize(ProfileEditActivity.this)
                .execute();

        imagePicker = new ImagePickerUtils.Builder(this).build();

        // Crop settings shared by camera and gallery picks; the 1:1 aspect ratio makes every
        // picked image square.
        pickerOptions = new com.miguelbcr.ui.rx_paparazzo2.entities.Options();
        pickerOptions.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
        pickerOptions.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        pickerOptions.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        pickerOptions.setAspectRatio(1.0f, 1.0f);
    }

    private void initViews() {
        userImageViews[0] = imageSlot1.findViewById(R.id.imgUser);
        actionButtonViews[0] = imageSlot1.findViewById(R.id.imgadd);
        numberLabel1 = imageSlot1.findViewById(R.id.tvNo);
        numberLabel1.setText("1");

        userImageViews[1] = imageSlot2.findViewById(R.id.imgUser);
        actionButtonViews[1] = imageSlot2.findViewById(R.id.imgadd);
        numberLabel2 = imageSlot2.findViewById(R.id.tvNo);
        numberLabel2.setText("2");


        userImageViews[2] = imageSlot3.findViewById(R.id.imgUser);
        actionButtonViews[2] = imageSlot3.findViewById(R.id.imgadd);
        numberLabel3 = imageSlot3.findViewById(R.id.tvNo);
        numberLabel3.setText("3");

        userImageViews[3] = imageSlot4.findViewById(R.id.imgUser);
        actionButtonViews[3] = imageSlot4.findViewById(R.id.imgadd);
        numberLabel4 = imageSlot4.findViewById(R.id.tvNo);
        numberLabel4.setText("4");

        userImageViews[4] = imageSlot5.findViewById(R.id.imgUser);
        actionButtonViews[4] = imageSlot5.findViewById(R.id.imgadd);
        numberLabel5 = imageSlot5.findViewById(R.id.tvNo);
        numberLabel5.setText("5");

        userImageViews[5] = imageSlot6.findViewById(R.id.imgUser);
        actionButtonViews[5] = imageSlot6.findViewById(R.id.imgadd);
        numberLabel6 = imageSlot6.findViewById(R.id.tvNo);
        numberLabel6.setText("6");

        // The tag is the slot index that onImageSlotClicked reads back, so one handler serves all
        // six buttons.
        for (int index = 0; index < actionButtonViews.length; index++) {
            actionButtonViews[index].setTag(index);
        }

        for (ImageView actionButtonView : actionButtonViews) {
            actionButtonView.setOnClickListener(this::onImageSlotClicked);
        }
    }

    private void loadProfileData() {
        // Without the profile extra the form cannot be filled, so an alert chosen by network state
        // explains why and every listener closes the activity.
        if (getIntent().getParcelableExtra("user_data") != null) {

            profile = getIntent().getParcelableExtra("user_data");

            // Each server image goes to the slot for its order number minus one, e.g. order 3
            // lands in index 2; the slot is marked "Already Set" and its button becomes a close
            // icon, so a later tap marks that image for deletion.
            if (profile.getImages() != null) {
                for (int i = 0; i < profile.getImages().size(); i++) {
                    GlideManagers.getRequestManager(this)
                            .loadString(profile.getDefault_url() + "/" + profile.getId() + "/" + profile.getImages().get(i).getImage_name())
                            .applyOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.place_holder_icon))
                            .into(userImageViews[profile.getImages().get(i).getOrder_number() - 1]);
                    imagePaths.put(profile.getImages().get(i).getOrder_number() - 1, "Already Set");
                    actionButtonViews[profile.getImages().get(i).getOrder_number() - 1].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
                }
            }
            // getGender must be non-null, since a switch on a null String throws
            // NullPointerException; a value other than the three cases leaves gender null, which
            // makes onSubmitClicked show the retry alert.
            switch (profile.getGender()) {
                case "Male": {
                    selectMale();
                    break;
                }
                case "Female": {
                    selectFemale();
                    break;
                }
                case "Other": {
                    selectOther();
                    break;
                }
            }
            if (!TextUtils.isEmpty(profile.getCollege())) {
                collegeEdit.setText(profile.getCollege());
            }
            if (!TextUtils.isEmpty(profile.getWork())) {
                workEdit.setText(profile.getWork());
            }
            if (!TextUtils.isEmpty(profile.getAboutMe())) {
                aboutMeEdit.setText(profile.getAboutMe());
            }
            notShowAgeSwitch.setChecked(profile.getNotShowAge());
            notShowDistanceSwitch.setChecked(profile.getNotShowDistance());
            privacySwitch.setChecked(profile.getProfilePrivacy());
        } else {
            String message;
            DialogInterface.OnClickListener listener;
            if (!AppUtils.isNetworkAvailable(this)) {
                message = getString(R.string.default_internet_message);
                listener = (dialog, which) -> dismissAndFinishOffline(dialog, which);
            } else {
                message = getString(R.string.error_while_requesting);
                listener = (dialog, which) -> dismissAndFinishOnError(dialog, which);
            }

            AppUtils.showHtmlAlert(this, message, listener);
        }
    }

    /**
     * Gender is kept as one of three fixed strings, sent as "gender"; each select method restyles
     * all three buttons so only the chosen one is pink with white text.
     */
    void selectMale() {
        gender = "Male";

        maleButton.setBackgroundResource(R.drawable.button_pink_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.white));

        femaleButton.setBackgroundResource(R.drawable.button_white_right);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));

        otherButton.setBackgroundResource(R.drawable.button_white_right);
        otherButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    void selectFemale() {
        gender = "Female";

        maleButton.setBackgroundResource(R.drawable.button_white_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));

        femaleButton.setBackgroundResource(R.drawable.button_pink_right);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.white));

        otherButton.setBackgroundResource(R.drawable.button_white_right);
        otherButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    void selectOther() {
        gender = "Other";

        maleButton.setBackgroundResource(R.drawable.button_white_left);
        maleButton.setTextColor(ContextCompat.getColor(this, R.color.black));

        femaleButton.setBackgroundResource(R.drawable.button_white_center);
        femaleButton.setTextColor(ContextCompat.getColor(this, R.color.black));

        otherButton.setBackgroundResource(R.drawable.button_pink_right);
        otherButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    void onSubmitClicked() {
        if (!AppUtils.checkNetwork(this, true)) return;

        // A null profile means the load failed and a null gender means none was chosen; either way
        // nothing is saved and dismissing the alert closes the screen.
        if (profile != null && gender != null) {
            validateAndSave();
        } else {
            AppUtils.showHtmlAlert(this, getString(R.string.please_try_again), (dialog, which) -> dismissAndFinish(dialog, which));
        }
    }

    private void validateAndSave() {
        // Slot 1 must keep an image: a new file or "Already Set" starts the save, while null, or
        // "delete this" which is first cleared to null, falls through to the profile-image alert.
        if (imagePaths.get(0) != null && imagePaths.get(0).equalsIgnoreCase("delete this")) {
            imagePaths.put(0, null);
        } else if (imagePaths.get(0) != null) {
            // The progress indicator stays up across every stage; the failure callbacks and the
            // final API response dismiss it.
            showLoading(this);
            newImageCount = 0;

            // Counts slots whose value is a file path, neither marker string; e.g. {0:"Already
            // Set", 1:"/x/a.jpg", 2:"delete this"} gives 1.
            for (int key : imagePaths.keySet()) {
                if (!imagePaths.get(key).equalsIgnoreCase("Already Set") && !imagePaths.get(key).equalsIgnoreCase("delete this")) {
                    newImageCount++;
                }
            }

            replacedImageCount = 0;

            // A slot counts as replaced when the profile still has a server image at that order
            // and the slot is no longer "Already Set"; in the example with server images at orders
            // 1 and 3, only key 2 counts, so replacedImageCount is 1.
            for (int key : imagePaths.keySet()) {
                for (int i = 0; i < profile.getImages().size(); i++) {
                    if (profile.getImages().get(i).getOrder_number() - 1 == key && !imagePaths.get(key).equalsIgnoreCase("Already Set")) {
                        replacedImageCount++;
                        break;
                    }
                }
            }

            // Deletions finish before uploads start, so onValueChanged removes a slot's old entry
            // from profile.getImages() before uploadImage adds a new entry with the same order
            // number.
            if (replacedImageCount > 0) {
                deleteReplacedImages();
            } else {
                uploadPendingImages();
            }
            return;
        }

        AppUtils.showAlert(this, getString(R.string.error_profile_image));
    }

    /**
     * One task per replaced or removed server image, in key order. Each runs on the shared thread
     * pool and receives the existing server image name for its slot.
     */
    private void deleteReplacedImages() {
        for (int key : imagePaths.keySet()) {
            for (int i = 0; i < profile.getImages().size(); i++) {
                if (profile.getImages().get(i).getOrder_number() - 1 == key && !imagePaths.get(key).equalsIgnoreCase("Already Set")) {
                    // The selection test matches the one in validateAndSave, so exactly
                    // replacedImageCount tasks start and each reports back through onValueChanged
                    // with its slot key.
                    deleteTask = (DeleteImageTask) new DeleteImageTask(this, key, String.valueOf(profile.getId()), profile.getImages().get(i).getImage_name()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
            }
        }
    }

    /**
     * Callback from DeleteImageTask. On success, the server image for this slot is dropped from
     * profile.getImages(), so the saved image_arr no longer lists it.
     */
    @Override
    public void onValueChanged(int slotIndex, boolean success) {
        // A failed delete ends the chain: replacedImageCount is not decremented, so uploads never
        // start for this save.
        if (!success) {
            deleteTask.cancel(true);
            dismissProgress();
            AppUtils.showAlert(this, getString(R.string.error_while_deleting));
        } else if (imagePaths.get(slotIndex) != null && !imagePaths.get(slotIndex).equalsIgnoreCase("Already Set")) {

            // Only the first entry with the slot's order number is removed.
            for (int i = 0; i < profile.getImages().size(); i++) {
                if (profile.getImages().get(i).getOrder_number() - 1 == slotIndex) {
                    profile.getImages().remove(i);
                    break;
                }
            }
        }
        // The next stage starts once every task has reported success, in whatever order they end.
        if (success && --replacedImageCount == 0) {
            uploadPendingImages();
        }
    }

    public void uploadPendingImages() {
        // Reset per save so that a repeated save counts its uploads from zero.
        uploadedCount = 0;

        boolean isAllPicked = true;
        // Uses the same test as newImageCount, so the completions can reach it; every value must
        // be non-null here because equalsIgnoreCase is called on each, and with no new files the
        // QuickBlox step is skipped and the profile is saved directly.
        for (int key : imagePaths.keySet()) {
            if (!imagePaths.get(key).equalsIgnoreCase("Already Set") && !imagePaths.get(key).equalsIgnoreCase("delete this")) {
                isAllPicked = false;
                uploadImage(key, new File(imagePaths.get(key)));
            }
        }

        if (isAllPicked) {
            saveProfile();
        }
    }

    /**
     * Deletes one image from S3 off the main thread and reports the outcome, with the slot index
     * it was created for, to the listener, its only link to the activity since the class is
     * static.
     */
    private static class DeleteImageTask extends AsyncTask<Void, Void, Boolean> {

        private OnValueChangedListener listener;

        private String userId;
        private int slotIndex;
        private String imageName;

        public DeleteImageTask(OnValueChangedListener listener, int slotIndex, String userId, String imageName) {
            this.listener = listener;

            this.userId = userId;
            this.slotIndex = slotIndex;
            this.imageName = imageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                AmazonS3Client s3 = ApiFactory.getS3Client();
                // In AmazonS3Client.deleteObject the first argument is the bucket name and the
                // second the key, matching the bucket and key uploadImage writes to.
                s3.deleteObject(AppUtils.getProfileImagePath(userId), imageName);
            } catch (Exception e) {
                DebugLog.logInfo("doInBackground: Exception" + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean deletedSuccessfully) {
            super.onPostExecute(deletedSuccessfully);
            // onPostExecute runs on the main thread, so onValueChanged and its counter updates
            // never run concurrently across tasks.
            listener.onValueChanged(slotIndex, deletedSuccessfully);
        }
    }

    private void uploadImage(final int slotIndex, File file) {
        DebugLog.logInfo("File Name: " + file.getAbsolutePath());

        // A TransferUtility is built per upload from the configuration loaded by AWSMobileClient
        // in initScreen and the S3 client from ApiFactory.
        TransferUtility transferUtility = TransferUtility.builder()
                .context(getApplicationContext())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(ApiFactory.getS3Client())
                .build();

        // The object key is the file's name from FileNameUtils, the same name stored in the image
        // record below, and PublicRead makes the object readable without credentials.
        TransferObserver uploadObserver =
                transferUtility.upload(AppUtils.getProfileImagePath(userId),
                        FileNameUtils.getFileName(file),
                        file,
                        CannedAccessControlList.PublicRead);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED counts; e.g. with two new files newImageCount is 2, and whichever
                // upload completes second raises uploadedCount to 2 and starts the QuickBlox step.
                if (TransferState.COMPLETED == state) {
                    uploadedCount++;
                    final ImageUploadModel.Image_Array image = new ImageUploadModel.Image_Array();
                    // Order number is slot index plus one, the inverse of the mapping used when
                    // loading.
                    image.setOrder_number(slotIndex + 1);
                    image.setImage_name(FileNameUtils.getFileName(file));
                    profile.getImages().add(image);

                    if (newImageCount == uploadedCount) {
                        updateQuickBloxUser();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Percent is bytesCurrent over bytesTotal times 100, e.g. 512 of 2048 bytes logs
                // 25%.
                DebugLog.logWarning("   ID:" + id + "   bytesCurrent: " + bytesCurrent + "   bytesTotal: " + bytesTotal + " " + (int) (((float) bytesCurrent / (float) bytesTotal) * 100) + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // An upload error hides the progress indicator and tells the user; the save does
                // not continue.
                dismissProgress();
                DebugLog.logInfo("ID: " + id + "   error" + ex.getMessage());
                ex.printStackTrace();
                AppUtils.showAlert(ProfileEditActivity.this, getString(R.string.error_while_requesting));
            }

        });

        uploadObserver.getState();
    }

    /**
     * Stores the full URL of the order-1 image as the QuickBlox user's custom data JSON.
     * saveProfile runs after QuickBlox reports success, or at once when no QuickBlox user is stored.
     */
    private void updateQuickBloxUser() {
        for (int i = 0; i < profile.getImages().size(); i++) {
            if (profile.getImages().get(i).getOrder_number() == 1) {
                final UserCustomDataModel obj = new UserCustomDataModel();
                // userId must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException.
                obj.setUserId(Integer.parseInt(userId));
                // Same URL pattern as loadProfileData: default_url, profile id and image name
                // joined by slashes.
                obj.setImageName(profile.getDefault_url() + "/" + profile.getId() + "/" + profile.getImages().get(i).getImage_name());

                String jsonString = new com.google.gson.Gson().toJson(obj);

                QBUser quickBloxUser = PreferencesHelper.getUser(ProfileEditActivity.this, "qbuser");

                // With no image with order 1, this method neither saves nor dismisses the progress
                // indicator. "qbuser" is stored only after a QuickBlox sign-in, which needs a match.
                if (quickBloxUser != null) {
                    quickBloxUser.setCustomData(jsonString);

                    com.quickblox.users.QBUsers.updateUser(quickBloxUser).performAsync(new com.quickblox.core.QBEntityCallback<QBUser>() {
                        @Override
                        public void onError(com.quickblox.core.exception.QBResponseException e) {
                            dismissProgress();
                            e.printStackTrace();
                            AppUtils.showAlert(ProfileEditActivity.this, getString(R.string.please_try_again));
                        }

                        @Override
                        public void onSuccess(QBUser qbUser, Bundle bundle) {
                            // The profile is saved only after QuickBlox accepts the update;
                            // onError dismisses the indicator and stops the save.
                            saveProfile();
                        }
                    });
                } else {
                    saveProfile();
                }
                // Only the first entry with order number 1 is used.
                break;
            }
        }
    }

    /**
     * The text fields are sent untrimmed, while the local profile copy stores trimmed values after
     * a successful response.
     */
    private void saveProfile() {
        if (!AppUtils.checkNetwork(this, true)) return;
        showLoading(this);

        Map<String, Object> params = new HashMap<>();

        params.put("user_id", userId);
        params.put("gender", gender);

        // By now the list reflects the deletions and completed uploads of the earlier stages.
        params.put("image_arr", profile.getImages());

        params.put("college", collegeEdit.getText().toString());
        params.put("work", workEdit.getText().toString());
        params.put("about_me", aboutMeEdit.getText().toString());
        params.put("not_show_age", notShowAgeSwitch.isChecked());
        params.put("not_show_distance", notShowDistanceSwitch.isChecked());
        params.put("profile_privacy", privacySwitch.isChecked());

        ApiFactory.getSwypeApi().updateProfile(userToken, params).enqueue(new retrofit2.Callback<ResponseModel<ProfileModel>>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseModel<ProfileModel>> call, retrofit2.Response<ResponseModel<ProfileModel>> response) {
                dismissProgress();
                // Retrofit leaves body() null for non-2xx responses, and errorBody() then holds
                // the server's payload.
                if (response.body() != null) {

                    profile.setGender(gender);
                    profile.setCollege(collegeEdit.getText().toString().trim());
                    profile.setWork(workEdit.getText().toString().trim());
                    profile.setAboutMe(aboutMeEdit.getText().toString().trim());
                    profile.setNotShowAge(notShowAgeSwitch.isChecked());
                    profile.setNotShowDistance(notShowDistanceSwitch.isChecked());
                    profile.setProfilePrivacy(privacySwitch.isChecked());

                    // Sorting by order number puts slot 1's image first, e.g. orders 3,1,2 become
                    // 1,2,3, so get(0) is the main photo stored as "user_image"; the list must not
                    // be empty here.
                    Collections.sort(profile.getImages(), (o1, o2) -> o1.getOrder_number() - o2.getOrder_number());

                    StringBuilder path = new StringBuilder(profile.getDefault_url()).append("/").append(profile.getId()).append("/").append(profile.getImages().get(0).getImage_name());
                    PreferencesHelper.putValue(ProfileEditActivity.this, "user_image", path.toString());

                    // The screen closes only when the user dismisses the success alert, which
                    // returns the updated profile.
                    AppUtils.showHtmlAlert(ProfileEditActivity.this, response.body().getMessage(), (dialog, which) -> finishWithResult(dialog, which));

                } else {
                    String error =  AppUtils.readStream(response.errorBody().byteStream());

                    // The body is parsed as CommanResponse only when its text contains "message";
                    // onCommanResponse gets the parsed response before its message is shown.
                    if (error.contains("message")) {
                        CommanResponse commanResponse = new com.google.gson.Gson().fromJson(error, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(ProfileEditActivity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(ProfileEditActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<ProfileModel>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(ProfileEditActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }

        });

    }

    private void finishWithResult(DialogInterface dialog, int which) {
        // The updated profile goes back under the same "user_data" key this screen was opened
        // with, together with RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("user_data", profile);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void onImageSlotClicked(View v) {
        // An empty slot, or one marked "delete this", opens the picker; a filled slot is cleared
        // on screen, a server image becomes "delete this" so its S3 object goes on save, and a
        // newly picked file is dropped from imagePaths.
        selectedSlot = (int) v.getTag();

        if (imagePaths.get(selectedSlot) == null || imagePaths.get(selectedSlot).equalsIgnoreCase("delete this")) {
            showImagePickerSheet();
        } else {
            actionButtonViews[selectedSlot].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
            userImageViews[selectedSlot].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));

            boolean isAlreadySet = false;

            // The loop only confirms that the profile has a non-null image and that the slot's
            // value is exactly "Already Set".
            for (int i = 0; i < profile.getImages().size(); i++) {
                if (profile.getImages().get(i) != null && imagePaths.get(selectedSlot).equals("Already Set")) {
                    isAlreadySet = true;
                    break;
                }
            }

            if (isAlreadySet) {
                imagePaths.put(selectedSlot, "delete this");
            } else {
                imagePaths.remove(selectedSlot);
            }
        }
    }

    private void showImagePickerSheet() {
        imagePicker.showBottomSheet(getSupportFragmentManager(), new ImagePickerUtils.ActionCallBack() {
            @Override
            public void onCameraClick() {
                takePhoto();
            }

            @Override
            public void onGallaryClick() {
                pickFromGallery();
            }

            @Override
            public void onRemovePhotoClick() {

            }
        });
    }

    private void pickFromGallery() {
        com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo.single(this).crop(pickerOptions)
                .usingGallery()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> handleGalleryResult(result));
    }

    /**
     * Being static, the subscriber lambda captures no activity; targetUI() gives back the activity
     * that started the pick, and any result other than RESULT_OK counts as cancelled.
     */
    private static void handleGalleryResult(com.miguelbcr.ui.rx_paparazzo2.entities.Response result) {
        if (result.resultCode() != Activity.RESULT_OK) {
            ((ProfileEditActivity) result.targetUI()).onPickCancelled();
        } else {
            ((ProfileEditActivity) result.targetUI()).setSelectedImage((com.miguelbcr.ui.rx_paparazzo2.entities.FileData) result.data());
        }
    }

    private void takePhoto() {
        com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo.single(this).crop(pickerOptions)
                .usingCamera()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> handleCameraResult(result));

    }

    /**
     * Camera results are handled exactly as gallery results.
     */
    private static void handleCameraResult(com.miguelbcr.ui.rx_paparazzo2.entities.Response result) {
        if (result.resultCode() != Activity.RESULT_OK) {
            ((ProfileEditActivity) result.targetUI()).onPickCancelled();
        } else {
            ((ProfileEditActivity) result.targetUI()).setSelectedImage((com.miguelbcr.ui.rx_paparazzo2.entities.FileData) result.data());
        }
    }

    private void onPickCancelled() {
    }

    /**
     * The file path overwrites any marker for the slot, so a slot marked "delete this" becomes a
     * replacement that validateAndSave counts as both new and replaced.
     */
    private void setSelectedImage(com.miguelbcr.ui.rx_paparazzo2.entities.FileData image) {
        imagePaths.put(selectedSlot, image.getFile().getAbsolutePath());

        GlideManagers.getRequestManager(ProfileEditActivity.this)
                .loadFile(image.getFile())
                .applyOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.place_holder_icon))
                .into(userImageViews[selectedSlot]);

        actionButtonViews[selectedSlot].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
    }

    /**
     * Each of the three dismiss helpers closes the dialog and then the activity without setting a
     * result, so the caller gets RESULT_CANCELED.
     */
    private void dismissAndFinishOffline(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void dismissAndFinishOnError(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }
}
