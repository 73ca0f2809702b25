/*
 * Concrete activity that fills in HomeActivity's view fields and intent flag, then starts it.
 * onCreate installs its own notifier, and while that notifier is current it registers itself and
 * reads the extras. It then runs the parent onCreate, restores the previous notifier and sets the
 * layout. Each setContentView variant triggers onViewChanged, which looks up the views and calls
 * initViews.
 */
package com.solnelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends HomeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void _init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    /**
     * fromChatMessage changes only when the "chat_message" extra is present; otherwise it keeps
     * its earlier value, which is false by default.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("chat_message")) {
            fromChatMessage = bundle.getBoolean("chat_message");
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        logoView = hasViews.internalFindViewById(R.id.imgLogo);
        dotView = hasViews.internalFindViewById(R.id.imgDot);
        rightText = hasViews.internalFindViewById(R.id.tvRight);
        titleText = hasViews.internalFindViewById(R.id.toolbar_title);
        tabLayout = hasViews.internalFindViewById(R.id.tablayout);
        viewPager = hasViews.internalFindViewById(R.id.viewpager);
        // initViews runs last, after every field it touches has been assigned.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in _init_ attaches to whichever notifier is current, so it must happen
        // between these two replaceNotifier calls.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        _init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again lets a replacing intent update fromChatMessage.
        injectExtras();
    }

}
