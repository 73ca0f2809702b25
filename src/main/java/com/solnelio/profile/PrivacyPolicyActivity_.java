/*
 * Binds the privacy-policy screen for PrivacyPolicyActivity. onCreate registers this activity with
 * its own notifier and sets activity_privacypolicy. After that, onViewChanged looks up the title,
 * next, content and web views and calls setupViews.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyPolicyActivity_
    extends PrivacyPolicyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this activity; the three setContentView overloads fire it to rebind the views.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        titleView = ((TextView) views.internalFindViewById(R.id.tvTitle));
        nextButton = ((TextView) views.internalFindViewById(R.id.tvNext));
        subtitleView = ((TextView) views.internalFindViewById(R.id.tvContent));
        // webView and the other fields are null if their ids are absent, and setupViews runs with
        // whatever was found.
        webView = ((WebView) views.internalFindViewById(R.id.webview));
        setupViews();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the type is checked at the caller's explicit cast.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make viewNotifier current so this activity registers with it, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers the first onViewChanged, so setupViews has not run before it.
        setContentView(R.layout.activity_privacypolicy);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the content exists, so replacing the content reruns
        // setupViews.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

}
