/*
 * Shows one other user's profile on a collapsing-toolbar screen and lets the viewer like, report
 * or message that user. setupToolbar is the entry point: it configures the action bar, connects
 * the image pager and the thumbnail strip to the shared images list and profile, and then calls
 * loadProfile. The server response replaces the profile field, and bindProfile fills the images
 * list and the text views from it. The report menu item opens a dialog whose four reason rows
 * write REPORT_REASON, which submitReport passes to sendReport. Each network call first checks
 * connectivity, then shows a loading indicator that both callbacks dismiss.
 */
package com.solnelio.Home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.chat.ChatDetailActivity_;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.models.profile.ProfileModel;
import com.solnelio.profile.subscription.ManageSubsriptionActivity_;
import com.solnelio.profile.subscription.SubscriptionActivity;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseDetailActivity extends BaseActivity implements ProfileImageAdapter.ItemClickListener {

    /**
     * Id of the viewed user. It is sent as profile_user_id when loading, and as fk_to_user_id when
     * liking or reporting.
     */
    String profileUserId;
    /**
     * -1 means there is no list position. likeProfile broadcasts the position only when it differs
     * from -1.
     */
    int listPosition = -1;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    ViewPager imagePager;

    TextView nameView;

    TextView distanceView;

    TextView aboutTitleView;

    TextView aboutMeView;

    TextView genderView;

    TextView interestedInView;

    TextView dobView;

    TextView locationView;

    TextView collegeView;

    TextView workView;

    TextView likeButton;

    ImageView backImage;
    RecyclerView thumbnailList;

    LinearLayout likeLayout;
    /**
     * Starts as an empty model so the adapters and the title listener have an object to read
     * before loadProfile replaces it with the server copy.
     */
    private ProfileModel profile = new ProfileModel();
    private ProfileImageAdapter detailsAdapter;
    /**
     * Empty until a reason row is tapped. It is a field, so a choice outlives the dialog, and
     * submitReport sends only a non-empty value.
     */
    private String REPORT_REASON = "";

    /**
     * Shared by reference with the pager adapter. It holds one empty placeholder entry when the
     * profile has no images.
     */
    private List<ImageUploadModel.Image_Array> images = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.card_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so super.onOptionsItemSelected is never reached. Only the
     * report item has an action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_report) {
            showReportDialog();
        }

        return true;
    }

    /**
     * The caller creates the dialog and keeps it so it can dismiss it later. This method only
     * styles and shows it.
     */
    private void showReportSentDialog(final Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report_sent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

    }

    /**
     * Builds a full-screen dialog with a transparent background. Submit stays disabled until a
     * reason row is tapped. The lambdas capture all four rows so each select method can restyle
     * the whole group.
     */
    private void showReportDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportuser);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout llPhotos = dialog.findViewById(R.id.llPhotos);
        LinearLayout llMessages = dialog.findViewById(R.id.llMessages);
        LinearLayout llSpam = dialog.findViewById(R.id.llSpam);
        LinearLayout llOther = dialog.findViewById(R.id.llOther);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvSubmit.setEnabled(false);
        imgClose.setOnClickListener(view -> dismissDialog(dialog, view));
        llPhotos.setOnClickListener(view -> BaseDetailActivity.this.selectInappropriatePhotos(tvSubmit, llPhotos, llMessages, llSpam, llOther, view));
        llMessages.setOnClickListener(view -> BaseDetailActivity.this.selectInappropriateMessages(tvSubmit, llPhotos, llMessages, llSpam, llOther, view));
        llSpam.setOnClickListener(view -> BaseDetailActivity.this.selectSpamReason(tvSubmit, llPhotos, llMessages, llSpam, llOther, view));
        llOther.setOnClickListener(view -> BaseDetailActivity.this.selectOtherReason(tvSubmit, llPhotos, llMessages, llSpam, llOther, view));
        tvSubmit.setOnClickListener(view -> BaseDetailActivity.this.submitReport(dialog, view));
        dialog.show();
    }

    /**
     * The dialog closes on every submit. A request is made only if a reason was chosen.
     */
    private void submitReport(Dialog dialog, View v) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(REPORT_REASON)) {
            sendReport(REPORT_REASON);
        }
    }

    /**
     * Returns silently when there is no network, after checkNetwork has had its chance to notify
     * the user. The sender is the userId field from BaseActivity.
     */
    private void sendReport(String message) {
        if (!AppUtils.checkNetwork(this, true)) return;
        if (profile == null) return;

        showLoading(this);

        HashMap<String, Object> params = new HashMap<>();
        params.put("fk_from_user_id", userId);
        params.put("fk_to_user_id", profileUserId);
        params.put("report_message", message);

        // Any non-null body counts as success here. Unlike likeProfile, the status field is not
        // checked.
        ApiFactory.getSwypeApi().reportUser(userToken, params).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                if (response.body() != null) {
                    Dialog dialog = new Dialog(BaseDetailActivity.this);
                    showReportSentDialog(dialog);
                    // The "report sent" dialog closes itself after 3000 ms, unless the screen is gone
                    // by then. Handler() binds to the callback's thread.
                    new Handler().postDelayed(() -> { if (!isDestroyed()) dialog.dismiss(); }, 3000);
                } else {
                    // The error body is parsed as a CommanResponse only when its text contains
                    // "message". Otherwise a generic error alert is shown.
                    String json = AppUtils.readStream(response.errorBody().byteStream());
                    if (json.contains("message")) {
                        CommanResponse responseModel = new Gson().fromJson(json, CommanResponse.class);
                        onCommanResponse(responseModel);
                        AppUtils.showAlert(BaseDetailActivity.this, responseModel.getMessage());
                    } else {
                        AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Each of the four select methods follows the same pattern: enable submit, store the reason
     * text, give the chosen row the gray box and reset the other three to card_default.
     */
    private void selectInappropriateMessages(TextView tvSubmit, LinearLayout llPhotos, LinearLayout llMessages, LinearLayout llSpam, LinearLayout llOther, View v) {
        tvSubmit.setEnabled(true);
        // The reason is a string resource, so the report_message sent to the server is in the
        // device's language.
        REPORT_REASON = getString(R.string.inappropriate_messages);
        llMessages.setBackground(ContextCompat.getDrawable(this, R.drawable.dialog_gray_box));
        llPhotos.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llSpam.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llOther.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
    }

    /**
     * Same pattern as selectInappropriateMessages, with the spam row highlighted.
     */
    private void selectSpamReason(TextView tvSubmit, LinearLayout llPhotos, LinearLayout llMessages, LinearLayout llSpam, LinearLayout llOther, View v) {
        tvSubmit.setEnabled(true);
        REPORT_REASON = getString(R.string.spam_content);
        llSpam.setBackground(ContextCompat.getDrawable(this, R.drawable.dialog_gray_box));
        llMessages.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llPhotos.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llOther.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
    }

    /**
     * Same pattern, with the "other" row highlighted.
     */
    private void selectOtherReason(TextView tvSubmit, LinearLayout llPhotos, LinearLayout llMessages, LinearLayout llSpam, LinearLayout llOther, View v) {
        tvSubmit.setEnabled(true);
        REPORT_REASON = getString(R.string.other);
        llOther.setBackground(ContextCompat.getDrawable(this, R.drawable.dialog_gray_box));
        llMessages.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llSpam.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llPhotos.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
    }

    /**
     * Same pattern, with the photos row highlighted.
     */
    private void selectInappropriatePhotos(TextView tvSubmit, LinearLayout llPhotos, LinearLayout llMessages, LinearLayout llSpam, LinearLayout llOther, View v) {
        tvSubmit.setEnabled(true);
        REPORT_REASON = getString(R.string.inappropriate_photos);
        llPhotos.setBackground(ContextCompat.getDrawable(this, R.drawable.dialog_gray_box));
        llMessages.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llSpam.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
        llOther.setBackground(ContextCompat.getDrawable(this, R.drawable.card_default));
    }

    /**
     * The View parameter matches the click-listener lambda shape. The close icon of the report
     * dialog calls this method.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Dismisses the message-initiation dialog when "later" is tapped.
     */
    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * setSupportActionBar must run before the getSupportActionBar() calls below.
     */
    void setupToolbar() {

        setSupportActionBar(toolbar);
        // The overflow icon is replaced with R.drawable.more only when the toolbar already reports
        // an overflow icon.
        if (toolbar.getOverflowIcon() != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.more);
            toolbar.setOverflowIcon(drawable);
        }

        // Turns off both the home icon and the up arrow, so the toolbar shows no navigation
        // affordance.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        // Shows the profile name as title only while the app bar is fully collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // titleShown starts true, so the first non-collapsed offset clears the title to " ".
            boolean titleShown = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The scroll range is cached from the first callback and is not re-read
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Example: with a scroll range of 300, an offset of -300 gives 0, so the bar is
                // fully collapsed and the name is shown. An offset of -120 gives 180, which hides
                // it.
                if (scrollRange + verticalOffset == 0) {
                    // The name is read at callback time, so after loading it is the server
                    // profile's name.
                    collapsingToolbar.setTitle(profile.getName());
                    titleShown = true;
                } else if (titleShown) {
                    // A single space is used instead of an empty string to hide the title while
                    // expanded.
                    collapsingToolbar.setTitle(" ");
                    titleShown = false;
                }
            }
        });

        // The pager and the thumbnail adapter must exist before loadProfile, because bindProfile
        // notifies both of them when the response arrives.
        setupImagePager();
        loadProfile();
    }

    void setupImagePager() {

        // The pager shares the images list by reference. bindProfile fills that list later and
        // then notifies through notifyDataSetChanged().
        imagePager.setAdapter(new ImagePagerAdapter(this, R.layout.layout_slidingimage, images));

        // All three page callbacks are empty, so a page change has no side effect here.
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Gets the initial empty profile, and this activity as listener, so thumbnail taps reach
        // onItemClick. bindProfile later hands it the loaded profile through setProfile.
        detailsAdapter = new ProfileImageAdapter(this, profile, this);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailList.setAdapter(detailsAdapter);
    }

    /**
     * Requests the viewed profile. login_user_id comes from the stored "user_id" preference, and
     * defaults to "" when none is stored.
     */
    private void loadProfile() {

        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);

        HashMap<String, Object> params = new HashMap<>();
        params.put("login_user_id", PreferencesHelper.getPreference(BaseDetailActivity.this, "user_id", String.class, ""));
        params.put("profile_user_id", profileUserId);
        ApiFactory.getSwypeApi().getProfile(params, userToken).enqueue(new Callback<ResponseModel<ProfileModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<ProfileModel>> call, Response<ResponseModel<ProfileModel>> response) {
                dismissProgress();
                // Success requires both a body and non-null data. Any other result goes through
                // the error-body handling.
                if (response.body() != null && response.body().getData() != null) {
                    profile = response.body().getData();
                    // The image base URL comes with the response wrapper, not the profile. It is
                    // stored on the profile so bindProfile can build the full image paths.
                    profile.setDefault_url(response.body().getImageUrl());
                    bindProfile(profile);
                } else {
                    // The error body is read with AppUtils.readError. The branches after it match
                    // those in sendReport.
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse responseModel = new Gson().fromJson(json, CommanResponse.class);
                        onCommanResponse(responseModel);
                        AppUtils.showAlert(BaseDetailActivity.this, responseModel.getMessage());
                    } else {
                        AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<ProfileModel>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });

    }

    /**
     * Fills the pager list and the text views from the loaded profile. The parameter shadows the
     * profile field, which holds the same object.
     */
    private void bindProfile(ProfileModel profile) {

        if (profile.getImages() != null && profile.getImages().size() > 0) {
            for (ImageUploadModel.Image_Array image : profile.getImages()) {
                // Rewrites each image name in place. Example: base "B", id 42, name "a.jpg" become
                // "B/42/a.jpg". Later readers such as openChat therefore see the full path.
                image.setImage_name(profile.getDefault_url() + "/" + profile.getId() + "/" + image.getImage_name());
            }
            // Appends to the shared list rather than replacing it, then notifies the pager below.
            images.addAll(profile.getImages());
        } else {
            // A blank Image_Array gives the pager one page when the profile has no images.
            images.add(new ImageUploadModel.Image_Array());
        }
        imagePager.getAdapter().notifyDataSetChanged();

        detailsAdapter.setProfile(profile);

        detailsAdapter.notifyDataSetChanged();

        // An isLike value of 1 marks the user as already liked and disables the like button. Any
        // other value leaves the button unchanged.
        if (profile.getIsLike() == 1) {
            likeButton.setText(getString(R.string.liked));
            likeButton.setEnabled(false);
        }

        // Example: name "Ann" with age 25 shows "Ann , 25". With a null age, only the name is
        // shown.
        nameView.setText(profile.getUserAge() != null ? profile.getName() + " , " + profile.getUserAge() : profile.getName());

        // Example: location "Town" with distance 3 shows "Town 3 mi.". With a null distance, only
        // the location is shown.
        distanceView.setText(profile.getDistance() != null ? profile.getLocation() + " " + profile.getDistance() + " mi." : profile.getLocation());

        aboutTitleView.setText(getString(R.string.about) + " " + profile.getName());
        // TextUtils.isEmpty is true for both null and "", so these fields show "-" in either case.
        // dob and location are set without that fallback.
        aboutMeView.setText(TextUtils.isEmpty(profile.getAboutMe()) ? "-" : profile.getAboutMe());
        genderView.setText(TextUtils.isEmpty(profile.getGender()) ? "-" : profile.getGender());
        interestedInView.setText(TextUtils.isEmpty(profile.getInterestedIn()) ? "-" : profile.getInterestedIn());
        dobView.setText(profile.getDob());
        locationView.setText(profile.getLocation());
        collegeView.setText(TextUtils.isEmpty(profile.getCollege()) ? "-" : profile.getCollege());
        workView.setText(TextUtils.isEmpty(profile.getWork()) ? "-" : profile.getWork());

    }

    /**
     * A matched profile (isMatched == 1) opens chat directly. Otherwise the server is asked how
     * many messages remain. A null profile does nothing.
     */
    void openChat() {
        if (profile != null && profile.getIsMatched() != null && profile.getIsMatched() == 1) {
            // user_image is the first image's name, which after bindProfile is the full built
            // path, or null when there are no images.
            startActivity(new Intent(this, ChatDetailActivity_.class).putExtra("user_id", profile.getId()).putExtra("qb_id", profile.getQuickbloxId()).putExtra("user_name", profile.getName()).putExtra("user_image", profile.getImages() != null && profile.getImages().size() > 0 ? profile.getImages().get(0).getImage_name() : null));
        } else if (profile != null) {
            checkMessageAvailability();
        }
    }

    /**
     * Delegates to likeProfile.
     */
    void likeUser() {
        likeProfile();
    }

    /**
     * Sends a like with like_type 1 from the viewer to profileUserId. The result updates the
     * button or shows an error or dialog.
     */
    private void likeProfile() {

        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("like_type", 1);
        params.put("fk_from_user_id", userId);
        params.put("fk_to_user_id", profileUserId);
        ApiFactory.getSwypeApi().likeUser(userToken, params).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                // Success needs a non-null body() and a status field of 200. The HTTP result alone is
                // not enough.
                if (response.body() != null && response.body().getStatus() == 200) {
                    likeButton.setText(getString(R.string.liked));
                    // After a successful like, it is likeLayout that is disabled, while
                    // bindProfile disables likeButton for an already liked profile.
                    likeLayout.setEnabled(false);
                    if (listPosition != -1) {
                        // Sends the "like_user" local broadcast with the list position so a
                        // listening screen can update that row.
                        LocalBroadcastManager.getInstance(BaseDetailActivity.this).sendBroadcast(new Intent("like_user").putExtra("position", listPosition));
                    }
                } else {
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse responseModel = new Gson().fromJson(json, CommanResponse.class);
                        onCommanResponse(responseModel);
                        // A parsed error whose isAuthorized() is true goes to
                        // showOutOfLikesDialog. Otherwise the server message is shown as an alert.
                        if (responseModel.isAuthorized()) {
                            showOutOfLikesDialog(responseModel);
                        } else {
                            AppUtils.showAlert(BaseDetailActivity.this, responseModel.getMessage());
                        }
                    } else {
                        AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });

    }

    /**
     * Asks the server how many messages the viewer (the userId field) can still start. A positive
     * count opens chat marked as an initiation. Zero or less offers a subscription.
     */
    private void checkMessageAvailability() {

        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);

        ApiFactory.getSwypeApi().getAvailableMessages(userId, userToken).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                if (response.body() != null && response.body().getStatus() == 200) {
                    if (response.body().getAvailableMessage() > 0) {
                        // Chat is not opened when the id, qb_id or name is missing. This return
                        // skips both the chat screen and the dialog, without an alert.
                        if (profile.getId() == null || profile.getQuickbloxId() == null || profile.getName() == null)
                            return;

                        // Like openChat, but it adds is_from_inititation = true so the chat screen
                        // knows this is a new conversation started from a remaining-message
                        // allowance.
                        startActivity(new Intent(BaseDetailActivity.this, ChatDetailActivity_.class).putExtra("user_id", profile.getId()).putExtra("qb_id", profile.getQuickbloxId()).putExtra("user_name", profile.getName()).putExtra("is_from_inititation", true).putExtra("user_image", profile.getImages() != null && profile.getImages().size() > 0 ? profile.getImages().get(0).getImage_name() : null));

                    } else {
                        showMessageInitiationDialog();
                    }
                } else {
                    String json = AppUtils.readError(response);
                    if (json.contains("message")) {
                        CommanResponse responseModel = new Gson().fromJson(json, CommanResponse.class);
                        onCommanResponse(responseModel);
                        AppUtils.showAlert(BaseDetailActivity.this, responseModel.getMessage());
                    } else {
                        AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                    }
                }


            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(BaseDetailActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Full-screen, transparent dialog with two choices. "Later" closes it, and "subscribe now"
     * opens the subscription screen.
     */
    private void showMessageInitiationDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message_initiation);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView subscribeNow = dialog.findViewById(R.id.tvSubscribenow);
        TextView later = dialog.findViewById(R.id.tvLater);
        later.setOnClickListener((View v) -> closeDialog(dialog, v));
        subscribeNow.setOnClickListener((View v) -> openSubscriptionScreen(dialog, v));
        dialog.show();
    }

    /**
     * Closes the dialog before starting the screen, and passes
     * SubscriptionActivity.SubscriptionType.MESSAGE as subscription_type.
     */
    private void openSubscriptionScreen(Dialog dialog, View v) {
        dialog.dismiss();
        startActivity(new Intent(this, ManageSubsriptionActivity_.class).putExtra("subscription_type", SubscriptionActivity.SubscriptionType.MESSAGE));
    }

    /**
     * Called by ProfileImageAdapter when a thumbnail is tapped, because this activity was passed
     * as its listener in setupImagePager.
     */
    @Override
    public void onItemClick(int position) {
        // A thumbnail tap moves the pager only when its adapter reports getCount() > 0. The position is
        // passed on unchanged.
        if (imagePager.getAdapter() != null && imagePager.getAdapter().getCount() > 0) {
            imagePager.setCurrentItem(position, true);
        }
    }
}
