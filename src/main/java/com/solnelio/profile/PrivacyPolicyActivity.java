/*
 * Shows a page that ships with the app in a WebView and hides the toolbar's next button and
 * subtitle. setupViews dereferences all four view fields, so they must be non-null before it runs.
 */
package com.solnelio.profile;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnelio.R;
import com.solnelio.common.BaseActivity;

/**
 * Shows one of the pages that ship with the app (assets privacy_policy.html, about_us.html,
 * terms_conditions.html), chosen by the localized title passed as extra "title".
 */
public class PrivacyPolicyActivity extends BaseActivity {

    TextView titleView;
    TextView nextButton;
    TextView subtitleView;
    WebView webView;

    void setupViews() {
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        nextButton.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        // Privacy policy is the default. A title that matches neither string, including a missing
        // (null) extra, loads that page, because equals on a non-null string returns false for
        // null.
        String page = "privacy_policy";
        if (getString(R.string.about_us).equals(title)) {
            page = "about_us";
        } else if (getString(R.string.terms_conditions).equals(title)) {
            page = "terms_conditions";
        }
        webView.loadUrl("file:///android_asset/" + page + ".html");
    }
}
