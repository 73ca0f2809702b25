/*
 * Account screen controller: it hides the toolbar's next button, hides the password change for
 * accounts flagged as Facebook sign-ins, and launches other screens, the store listing or a
 * plain-text share.
 */
package com.solnelio.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.common.BaseActivity;
import com.solnelio.utils.PreferencesHelper;

public class AccountActivity extends BaseActivity {

    TextView titleText;

    TextView nextButton;

    TextView changePasswordView;

    void initViews() {
        titleText.setText(getString(R.string.my_account));
        nextButton.setVisibility(View.GONE);
        // The flag is read from preferences with a default of false, so a missing value keeps the
        // change-password row visible.
        if (PreferencesHelper.getPreference(AccountActivity.this, "is_fb_user", Boolean.class, false)) {
            changePasswordView.setVisibility(View.GONE);
        }
    }

    void openChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity_.class));
    }

    void openPlayStore() {
        // The market: URI needs a store app; without one the store's web page opens instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    void openPrivacyPolicy() {
        // About us and terms open this same activity; only the "title" extra tells the three
        // launches apart.
        startActivity(new Intent(AccountActivity.this, PrivacyPolicyActivity_.class).putExtra("title", getString(R.string.privacy_policy)));
    }

    void openAboutUs() {
        startActivity(new Intent(AccountActivity.this, PrivacyPolicyActivity_.class).putExtra("title", getString(R.string.about_us)));
    }

    void openTermsConditions() {
        startActivity(new Intent(AccountActivity.this, PrivacyPolicyActivity_.class).putExtra("title", getString(R.string.terms_conditions)));
    }

    void openContactUs() {
        startActivity(new Intent(AccountActivity.this, ContactUsActivity_.class));
    }

    void onShareClicked() {
        shareApp();
    }

    private void shareApp() {
        // No chooser is wrapped around the intent, and the link names the package directly rather
        // than using getPackageName as the store methods do.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.solnelio");
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

}
