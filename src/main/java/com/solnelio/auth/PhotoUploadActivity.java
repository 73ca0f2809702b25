/*
 * Lets a new user fill up to six numbered photo slots, upload the chosen files to S3, record the
 * first photo's URL in the QuickBlox user's custom data, and then post the image list to the
 * backend. Tapping a slot's add icon either clears that slot or opens a camera/gallery picker, and
 * the cropped result lands in the slot tapped last. selectedFiles maps zero-based slot keys to
 * files. submitImages starts one transfer per file; each completed transfer appends an entry to
 * uploadModel, and the last one triggers saveUserCustomData, which on success calls registerUser.
 * registerUser stores session preferences and opens the main screen, or sends the user back to
 * login when there is no authModel.
 */
package com.solnelio.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;
import com.imagepickerview.ImagePickerUtils;
import com.quickblox.users.model.QBUser;
import com.solnelio.MainActivity_;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.models.home.UserCustomDataModel;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.FileNameUtils;
import com.solnelio.utils.GlideManagers;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.QuickBloxManager;
import com.solnelio.utils.AppUtils;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public class PhotoUploadActivity extends BaseActivity {

  private final String TAG = PhotoUploadActivity.class.getSimpleName();
  private ImagePickerUtils imagePicker;
  private com.miguelbcr.ui.rx_paparazzo2.entities.Options cropOptions = null;
  /**
   * The one-based slot (1 to 6) tapped most recently; -1 until the first tap. The picker's result
   * is written to whichever slot this names when it arrives, so it links a tap to its later
   * asynchronous result.
   */
  private int selectedSlot = -1;
  private ImageView photoView1;
  private ImageView photoView2;
  private ImageView photoView3;
  private ImageView photoView4;
  private ImageView photoView5;
  private ImageView photoView6;
  private ImageView addIcon1;
  private ImageView addIcon2;
  private ImageView addIcon3;
  private ImageView addIcon4;
  private ImageView addIcon5;
  private ImageView addIcon6;
  private TextView numberLabel1;
  private TextView numberLabel2;
  private TextView numberLabel3;
  private TextView numberLabel4;
  private TextView numberLabel5;
  private TextView numberLabel6;
  /**
   * Transfers completed in the current submit round; compared with selectedFiles.size() to detect
   * that the last upload has finished.
   */
  private int uploadedCount = 0;
  /**
   * Keys are selectedSlot - 1, so slot 1 is key 0 and slot 6 is key 5; submitImages refuses to
   * upload unless key 0 is present.
   */
  private HashMap<Integer, File> selectedFiles = new HashMap<>();
  /**
   * Carries the user id and the list of uploaded image names with their order numbers; it is the
   * body posted by registerUser.
   */
  private ImageUploadModel uploadModel = new ImageUploadModel();
  /**
   * Set only when the intent carries "user_data"; registerUser and onDoneClicked branch on whether
   * it is null.
   */
  private AuthenticationModel authModel;
  private int uploadIndex = 0;
  /**
   * Written by the asynchronous QuickBlox callbacks started in initialize; true only after both
   * sign-in and the user update succeed.
   */
  private boolean quickbloxUpdated = false;
  /**
   * Must be non-null before initialize runs, because its email is read for the QuickBlox sign-in.
   */
  QBUser qbUser;
  TextView titleText;
  TextView skipText;
  FrameLayout slotFrame1;
  FrameLayout slotFrame2;
  FrameLayout slotFrame3;
  FrameLayout slotFrame4;
  FrameLayout slotFrame5;
  FrameLayout slotFrame6;

  private void uploadImage(int order, int slot, File file) {
    DebugLog.logInfo("File Name: " + file.getAbsolutePath());

    // A new TransferUtility is built for each file, using the AWS configuration that initialize
    // started loading and the shared S3 client from ApiFactory.
    TransferUtility transferUtility = TransferUtility.builder().context(getApplicationContext())
        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
        .s3Client(ApiFactory.getS3Client())
        .build();

    // The first argument is the bucket, taken from getProfileImagePath for the user id; the object
    // key is the file name. PublicRead lets the stored URL be fetched without credentials.
    TransferObserver observer = transferUtility.upload(AppUtils.getProfileImagePath(uploadModel.getUser_id()), FileNameUtils.getFileName(file), file,
        CannedAccessControlList.PublicRead);

    observer.setTransferListener(new TransferListener() {
      @Override
      public void onStateChanged(int id, TransferState state) {
        // Only COMPLETED counts toward uploadedCount; other states, such as IN_PROGRESS, are
        // ignored here.
        if (TransferState.COMPLETED == state) {
          uploadedCount++;

          ImageUploadModel.Image_Array image = new ImageUploadModel.Image_Array();
          // slot is the zero-based map key, so the backend order number is one-based: the file
          // under key 2 is sent as order 3.
          image.setOrder_number(slot + 1);
          image.setImage_name(FileNameUtils.getFileName(file));
          // Entries are appended in completion order, not slot order, which is why registerUser
          // sorts the list before reading its first element.
          uploadModel.getImage_arrayList().add(image);

          // Only the completion that brings the count up to the number of selected files continues
          // the chain. With three files, the third COMPLETED event calls saveUserCustomData.
          if (selectedFiles.size() == uploadedCount) {
            saveUserCustomData();
          }
        }
      }

      @Override
      public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Example: 512 of 2048 bytes gives 25%. If bytesTotal is 0, the float division yields NaN
        // or infinity, which the int cast turns into 0 or Integer.MAX_VALUE; the value is only
        // logged.
        float percentage = ((float) bytesCurrent / (float) bytesTotal) * 100;
        DebugLog.logWarning("   ID:" + id + "   bytesCurrent: " + bytesCurrent + "   bytesTotal: " + bytesTotal + " " + (int) percentage + "%");
      }

      @Override
      public void onError(int id, Exception ex) {
        // A failed transfer never increments uploadedCount, so saveUserCustomData is not reached
        // in this round; only the loading indicator is dismissed.
        dismissProgress();
        DebugLog.logInfo("ID: " + id + "   error" + ex.getMessage());
        ex.printStackTrace();
      }
    });
    observer.getState();
  }

  /**
   * NEW_TASK together with CLEAR_TASK empties the current task before login starts, so Back cannot
   * return to this screen.
   */
  private void redirectToLogin(DialogInterface dialog, int which) {
    dialog.dismiss();
    startActivity(new Intent(PhotoUploadActivity.this, LoginActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    finish();
  }

  // Clears the slot if it already holds an image, otherwise opens the image picker
  private void toggleSlot1(View view) {
    selectedSlot = 1;
    if (selectedFiles.get(selectedSlot - 1) != null) {
      addIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
      photoView1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));
      selectedFiles.remove(selectedSlot - 1);
    } else {
      showImageSourceSheet();
    }
  }

  /**
   * Same toggle as slot 1, using key 1 and the second slot's views.
   */
  private void toggleSlot2(View view) {
    selectedSlot = 2;
    if (selectedFiles.get(selectedSlot - 1) != null) {
      addIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
      photoView2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));
      selectedFiles.remove(selectedSlot - 1);
    } else {
      showImageSourceSheet();
    }
  }

  /**
   * Same toggle as slot 1, using key 2 and the third slot's views.
   */
  private void toggleSlot3(View view) {
    selectedSlot = 3;
    if (selectedFiles.get(selectedSlot - 1) != null) {
      addIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
      photoView3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));
      selectedFiles.remove(selectedSlot - 1);
    } else {
      showImageSourceSheet();
    }
  }

  /**
   * Same toggle as slot 1, using key 3 and the fourth slot's views.
   */
  private void toggleSlot4(View view) {
    selectedSlot = 4;
    if (selectedFiles.get(selectedSlot - 1) != null) {
      addIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
      photoView4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));
      selectedFiles.remove(selectedSlot - 1);
    } else {
      showImageSourceSheet();
    }
  }

  /**
   * Same toggle as slot 1, using key 4 and the fifth slot's views.
   */
  private void toggleSlot5(View view) {
    selectedSlot = 5;
    if (selectedFiles.get(selectedSlot - 1) != null) {
      addIcon5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
      photoView5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));
      selectedFiles.remove(selectedSlot - 1);
    } else {
      showImageSourceSheet();
    }
  }

  /**
   * Same toggle as slot 1, using key 5 and the sixth slot's views.
   */
  private void toggleSlot6(View view) {
    selectedSlot = 6;
    if (selectedFiles.get(selectedSlot - 1) != null) {
      addIcon6.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add));
      photoView6.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.place_holder_icon));
      selectedFiles.remove(selectedSlot - 1);
    } else {
      showImageSourceSheet();
    }
  }

  /**
   * titleText, skipText and the six slotFrame fields must already be assigned, because the text
   * setters and bindViews read them. bindViews runs before readIntentExtras because the
   * profile-image callback writes photoView1 and addIcon1.
   */
  void initialize() {
    titleText.setText(getString(R.string.upload_photos));
    skipText.setText(getString(R.string.skip));

    bindViews();
    readIntentExtras();

    // Starts loading the AWS configuration that uploadImage later reads through getConfiguration.
    AWSMobileClient.getInstance().initialize(PhotoUploadActivity.this).execute();

    imagePicker = new ImagePickerUtils.Builder(this).build();

    cropOptions = new com.miguelbcr.ui.rx_paparazzo2.entities.Options();
    cropOptions.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
    cropOptions.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    cropOptions.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    // A 1:1 aspect ratio means every picked photo is cropped square before it reaches
    // showPickedImage.
    cropOptions.setAspectRatio(1.0F, 1.0F);

    QuickBloxManager.getInstance().signIn(qbUser.getEmail(), new com.quickblox.core.QBEntityCallback<QBUser>() {
      @Override
      public void onError(com.quickblox.core.exception.QBResponseException error) {
        quickbloxUpdated = false;
      }

      @Override
      public void onSuccess(QBUser user, Bundle params) {
        UserCustomDataModel customDataModel = new UserCustomDataModel();
        // Relies on readIntentExtras having set a decimal user id; a null or non-numeric id makes
        // Integer.parseInt throw inside this callback.
        customDataModel.setUserId(Integer.parseInt(uploadModel.getUser_id()));
        // An empty image name is written at sign-in; saveUserCustomData replaces it with the first
        // photo's URL after uploading.
        customDataModel.setImageName("");
        String customData = new com.google.gson.Gson().toJson(customDataModel);
        user.setCustomData(customData);
        com.quickblox.users.QBUsers.updateUser(user).performAsync(new com.quickblox.core.QBEntityCallback<QBUser>() {
          @Override
          public void onError(com.quickblox.core.exception.QBResponseException error) {
            quickbloxUpdated = false;
          }

          @Override
          public void onSuccess(QBUser user, Bundle args) {
            quickbloxUpdated = true;
          }
        });
      }
    });
  }

  private void readIntentExtras() {
    // The parcelable is read twice: once for the null test and once for the assignment.
    if (getIntent().getParcelableExtra("user_data") != null) {
      authModel = getIntent().getParcelableExtra("user_data");
      if (!TextUtils.isEmpty(authModel.getId())) {
        uploadModel.setUser_id(authModel.getId());
      }

      if (!TextUtils.isEmpty(authModel.getProfile_image())) {

        // An existing profile image is loaded as a Bitmap so it can be written to a local file and
        // uploaded like a picked photo.
        GlideManagers.getRequestManager(this)
            .asBitmap()
            .load(authModel.getProfile_image())
            .apply(new com.bumptech.glide.request.RequestOptions().placeholder(ContextCompat.getDrawable(this, R.drawable.place_holder_icon)))
            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                photoView1.setImageDrawable(new BitmapDrawable(getResources(), resource));

                // The timestamp in the name keeps each cached copy distinct within the cache
                // directory.
                File mFile = new File(getCacheDir(), "fb_" + System.currentTimeMillis() + ".jpg");
                try {
                  mFile.createNewFile();
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  // PNG is lossless, so the quality argument has no effect; the bytes are then
                  // written out in one go.
                  resource.compress(Bitmap.CompressFormat.PNG, 0/*ignored for PNG*/, bos);
                  byte[] bitmapdata = bos.toByteArray();
                  FileOutputStream fos = new FileOutputStream(mFile);
                  fos.write(bitmapdata);
                  fos.flush();
                  fos.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }

                addIcon1.setImageDrawable(ContextCompat.getDrawable(PhotoUploadActivity.this, R.drawable.close));
                // Pre-fills slot 1 (key 0), which satisfies submitImages' requirement that the
                // first slot holds a file.
                selectedFiles.put(0, mFile);
              }
            });
      }
    }

    // Runs after the "user_data" branch, so a "user_id" extra overrides the id taken from
    // authModel.
    if (getIntent().getStringExtra("user_id") != null) {
      uploadModel.setUser_id(getIntent().getStringExtra("user_id"));
    }
  }

  /**
   * Each slot frame includes the same layout, so the same view ids are looked up inside each frame
   * to reach that slot's own label, photo and add icon.
   */
  private void bindViews() {
    numberLabel1 = (TextView) slotFrame1.findViewById(R.id.tvNo);
    numberLabel2 = (TextView) slotFrame2.findViewById(R.id.tvNo);
    numberLabel3 = (TextView) slotFrame3.findViewById(R.id.tvNo);
    numberLabel4 = (TextView) slotFrame4.findViewById(R.id.tvNo);
    numberLabel5 = (TextView) slotFrame5.findViewById(R.id.tvNo);
    numberLabel6 = (TextView) slotFrame6.findViewById(R.id.tvNo);

    numberLabel1.setText("1");
    numberLabel2.setText("2");
    numberLabel3.setText("3");
    numberLabel4.setText("4");
    numberLabel5.setText("5");
    numberLabel6.setText("6");

    photoView1 = (ImageView) slotFrame1.findViewById(R.id.imgUser);
    photoView2 = (ImageView) slotFrame2.findViewById(R.id.imgUser);
    photoView3 = (ImageView) slotFrame3.findViewById(R.id.imgUser);
    photoView4 = (ImageView) slotFrame4.findViewById(R.id.imgUser);
    photoView5 = (ImageView) slotFrame5.findViewById(R.id.imgUser);
    photoView6 = (ImageView) slotFrame6.findViewById(R.id.imgUser);

    addIcon1 = (ImageView) slotFrame1.findViewById(R.id.imgadd);
    addIcon2 = (ImageView) slotFrame2.findViewById(R.id.imgadd);
    addIcon3 = (ImageView) slotFrame3.findViewById(R.id.imgadd);
    addIcon4 = (ImageView) slotFrame4.findViewById(R.id.imgadd);
    addIcon5 = (ImageView) slotFrame5.findViewById(R.id.imgadd);
    addIcon6 = (ImageView) slotFrame6.findViewById(R.id.imgadd);

    // The add icon, not the photo, is the tap target; it shows the add drawable when the slot is
    // empty and the close drawable when filled.
    addIcon1.setOnClickListener(view -> toggleSlot1(view));
    addIcon2.setOnClickListener(view -> toggleSlot2(view));
    addIcon3.setOnClickListener(view -> toggleSlot3(view));
    addIcon4.setOnClickListener(view -> toggleSlot4(view));
    addIcon5.setOnClickListener(view -> toggleSlot5(view));
    addIcon6.setOnClickListener(view -> toggleSlot6(view));
  }

  private void showImageSourceSheet() {
    // Only camera and gallery lead anywhere; both reuse the crop options prepared in initialize.
    imagePicker.showBottomSheet(getSupportFragmentManager(),
        new ImagePickerUtils.ActionCallBack() {
          @Override
          public void onCameraClick() {
            pickFromCamera();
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
    // The pick and crop run on the io scheduler, and the result is observed on the main thread
    // because showPickedImage updates views.
    com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo.single(this).crop(cropOptions)
        .usingGallery()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(result -> {
          onGalleryPick(result);
        });
  }

  private void pickFromCamera() {
    com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo.single(this).crop(cropOptions)
        .usingCamera()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(result -> {
          onCameraPick(result);
        });
  }

  /**
   * Static, so it reaches the activity through result.targetUI() instead of a captured reference.
   * A cancelled or failed pick goes to onPickFailed, leaving the slot and the map unchanged.
   */
  private static void onGalleryPick(Response result) {
    if (result.resultCode() != Activity.RESULT_OK) {
      ((PhotoUploadActivity) result.targetUI()).onPickFailed();
      return;
    }
    ((PhotoUploadActivity) result.targetUI()).showPickedImage((com.miguelbcr.ui.rx_paparazzo2.entities.FileData) result.data());
  }

  /**
   * Handles camera results the same way onGalleryPick handles gallery results.
   */
  private static void onCameraPick(Response result) {
    if (result.resultCode() != Activity.RESULT_OK) {
      ((PhotoUploadActivity) result.targetUI()).onPickFailed();
      return;
    }
    ((PhotoUploadActivity) result.targetUI()).showPickedImage((com.miguelbcr.ui.rx_paparazzo2.entities.FileData) result.data());
  }

  private void onPickFailed() {
  }

  private void showPickedImage(com.miguelbcr.ui.rx_paparazzo2.entities.FileData result) {
    // Replaces any file already under this key; for selectedSlot 4, the file is stored under key 3
    // and shown in photoView4.
    selectedFiles.put(selectedSlot - 1, result.getFile());
    switch (selectedSlot) {
      case 1:
        GlideManagers.getRequestManager(this).load(result.getFile()).into(photoView1);
        addIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
        break;
      case 2:
        GlideManagers.getRequestManager(this).load(result.getFile()).into(photoView2);
        addIcon2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
        break;
      case 3:
        GlideManagers.getRequestManager(this).load(result.getFile()).into(photoView3);
        addIcon3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
        break;
      case 4:
        GlideManagers.getRequestManager(this).load(result.getFile()).into(photoView4);
        addIcon4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
        break;
      case 5:
        GlideManagers.getRequestManager(this).load(result.getFile()).into(photoView5);
        addIcon5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
        break;
      case 6:
        GlideManagers.getRequestManager(this).load(result.getFile()).into(photoView6);
        addIcon6.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.close));
        break;
    }
  }

  // Stores the first slot's image URL in the QuickBlox user's custom data, then registers the images
  private void saveUserCustomData() {
    // Looks for the entry with order number 1, which comes from key 0. submitImages requires that
    // key, so after a full round the list holds such an entry; only the first match is used,
    // because of the break.
    for (int i = 0; i < uploadModel.getImage_arrayList().size(); i++) {
      int position = 1;
      if (uploadModel.getImage_arrayList().get(i).getOrder_number() == position) {
        UserCustomDataModel customDataModel = new UserCustomDataModel();
        customDataModel.setUserId(Integer.parseInt(uploadModel.getUser_id()));
        // The URL joins the API base URL, the profile image path for an empty id, the user id, a
        // slash and the stored file name.
        customDataModel.setImageName(
            ApiFactory.getBaseUrl() + AppUtils.getProfileImagePath("")
                + uploadModel.getUser_id() + "/" +
                uploadModel.getImage_arrayList().get(i).getImage_name());
        String customData = new com.google.gson.Gson().toJson(customDataModel);
        qbUser.setCustomData(customData);
        // The image list is posted only after QuickBlox accepts the update; a QuickBlox error
        // stops the chain and shows a generic alert.
        com.quickblox.users.QBUsers.updateUser(qbUser).performAsync(new com.quickblox.core.QBEntityCallback<QBUser>() {
          @Override
          public void onError(com.quickblox.core.exception.QBResponseException error) {
            dismissProgress();
            AppUtils.showAlert(PhotoUploadActivity.this, getString(R.string.error_while_requesting));
          }

          @Override
          public void onSuccess(QBUser user, Bundle params) {
            registerUser();
          }
        });
        break;
      }
    }
  }

  private void registerUser() {
    // The second argument to checkNetwork is true; without a network, the chain ends here after
    // dismissing the loading.
    if (!AppUtils.checkNetwork(this, true)) {
      // The loading shown at submit is still up.
      dismissProgress();
      return;
    }
    ApiFactory.getSwypeApi().uploadImages(uploadModel).enqueue(new retrofit2.Callback<ResponseModel<CommanResponse>>() {
      // Duplicates the activity's redirectToLogin so that this::redirectToLogin below, where this
      // is the anonymous callback, resolves to a method of this class.
      private void redirectToLogin(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(PhotoUploadActivity.this, LoginActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
      }

      @Override
      public void onResponse(retrofit2.Call<ResponseModel<CommanResponse>> call, retrofit2.Response<ResponseModel<CommanResponse>> response) {
        dismissProgress();
        // Success requires both a parsed body and a status field of 200; an HTTP success whose
        // body reports another status goes to the error branch.
        if (response.body() != null && response.body().getStatus() == 200) {
          if (authModel != null) {

            PreferencesHelper.putValue(PhotoUploadActivity.this, "is_login", true);
            PreferencesHelper.putValue(PhotoUploadActivity.this, "user_id", authModel.getId());
            PreferencesHelper.putValue(PhotoUploadActivity.this, "user_token", authModel.getAccessToken());
            PreferencesHelper.putValue(PhotoUploadActivity.this, "user_name", authModel.getName());
            PreferencesHelper.putValue(PhotoUploadActivity.this, "user_email", authModel.getEmail());
            PreferencesHelper.putValue(PhotoUploadActivity.this, "qb_id", authModel.getQuickbloxId());
            // A sign-up method of 2 is stored as the boolean is_fb_user.
            PreferencesHelper.putValue(PhotoUploadActivity.this, "is_fb_user", authModel.getSignUpMethod() == 2);

            // Subtracting order numbers cannot overflow because they range from 1 to 6. After
            // sorting, orders received as [3, 1, 2] become [1, 2, 3], so index 0 is the slot-1
            // image.
            Collections.sort(uploadModel.getImage_arrayList(), (image_array1, image_array2) -> image_array1.getOrder_number() - image_array2.getOrder_number());

            // Unlike saveUserCustomData, this URL starts from authModel's image_url rather than
            // the API base URL.
            StringBuilder builder = new StringBuilder(authModel.getImage_url())
                .append("/")
                .append(authModel.getId())
                .append("/")
                .append(uploadModel.getImage_arrayList().get(0).getImage_name());

            PreferencesHelper.putValue(PhotoUploadActivity.this, "user_image", builder.toString());

            startActivity(new Intent(PhotoUploadActivity.this, MainActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
          } else {
            // Without authModel, the user is not logged in here; dismissing the alert clears the
            // task and opens login.
            AppUtils.showAlert(PhotoUploadActivity.this, getString(R.string.registration_successful),
                this::redirectToLogin);
          }
        } else {
          // The error body, or a body whose status is not 200, is read as text. It is parsed into
          // CommanResponse only when it contains "message".
          String err = AppUtils.readError(response);
          if (err.contains("message")) {
            CommanResponse commanResponse = new com.google.gson.Gson().fromJson(err, CommanResponse.class);
            AppUtils.showAlert(PhotoUploadActivity.this, commanResponse.getMessage());
          } else {
            AppUtils.showAlert(PhotoUploadActivity.this, getString(R.string.error_while_requesting));
          }
        }
      }

      @Override
      public void onFailure(retrofit2.Call<ResponseModel<CommanResponse>> call, Throwable t) {
        // The alert is shown before the loading is dismissed, the reverse of the order used in
        // onResponse.
        DebugLog.logInfo("onFailure: " + t.getMessage());
        AppUtils.showAlert(PhotoUploadActivity.this, getString(R.string.error_while_requesting));
        dismissProgress();
      }
    });
  }

  /**
   * With authModel, this logs in and skips uploading, storing the session preferences that
   * registerUser stores, without the image. Without it, the result depends on the QuickBlox update
   * from initialize.
   */
  void onDoneClicked() {
    if (authModel != null) {
      PreferencesHelper.putValue(PhotoUploadActivity.this, "is_login", true);
      PreferencesHelper.putValue(PhotoUploadActivity.this, "user_id", authModel.getId());
      PreferencesHelper.putValue(PhotoUploadActivity.this, "user_token", authModel.getAccessToken());
      PreferencesHelper.putValue(PhotoUploadActivity.this, "user_name", authModel.getName());
      PreferencesHelper.putValue(PhotoUploadActivity.this, "user_email", authModel.getEmail());
      PreferencesHelper.putValue(PhotoUploadActivity.this, "qb_id", authModel.getQuickbloxId());
      PreferencesHelper.putValue(PhotoUploadActivity.this, "is_fb_user", authModel.getSignUpMethod() == 2);
      startActivity(new Intent(PhotoUploadActivity.this, MainActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
      finish();
    } else {
      // The flag is set asynchronously, so it stays false while the QuickBlox sign-in or update is
      // still pending, not only when they fail.
      if (quickbloxUpdated) {
        AppUtils.showAlert(PhotoUploadActivity.this, getString(R.string.registration_successful),
            PhotoUploadActivity.this::redirectToLogin);
      } else {
        AppUtils.showAlert(PhotoUploadActivity.this, getString(R.string.please_try_again));
      }
    }
  }

  /**
   * The loading shown here stays up until registerUser finishes, a transfer fails, or the
   * QuickBlox update in saveUserCustomData fails.
   */
  void submitImages() {
    int msg;
    // With no file selected, the shared alert at the end shows error_select_one_image.
    if (selectedFiles.size() < 1) {
      msg = R.string.error_select_one_image;
    } else {
      // Slot 1 is mandatory: choosing only slots 2 and 4 stores keys 1 and 3, get(0) is null, and
      // error_select_image is shown instead.
      if (selectedFiles.get(0) != null) {
        showLoading(PhotoUploadActivity.this);
        uploadIndex = 0;
        // A failed earlier submit leaves its completions behind; this round counts and lists anew.
        uploadedCount = 0;
        uploadModel.getImage_arrayList().clear();
        // HashMap key order is not slot order, so transfers may start and finish in any order;
        // order numbers come from the key, not from uploadIndex.
        for (int slot : selectedFiles.keySet()) {
          uploadIndex++;
          uploadImage(uploadIndex, slot, selectedFiles.get(slot));
        }
        return;
      } else {
        msg = R.string.error_select_image;
      }
    }
    // Reached only on the two validation failures; a successful start has already returned.
    AppUtils.showAlert(this, getString(msg));
  }

}
