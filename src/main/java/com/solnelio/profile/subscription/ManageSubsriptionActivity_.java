/*
 * Adds view binding and intent reading on top of SubscriptionActivity. onCreate swaps in this
 * activity's own OnViewChangedNotifier around super.onCreate, so the listener registered in
 * injectAndInit lands on that notifier, and then sets the subscription_test layout. Every
 * setContentView overload notifies the listener, and onViewChanged then looks up the title,
 * subtitle, tab layout and view pager before calling initViews. setIntent and injectAndInit both
 * read the subscription type from the intent extras.
 */
package com.solnelio.profile.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ManageSubsriptionActivity_ extends com.solnelio.profile.subscription.SubscriptionActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active before, so it can be restored once
        // the superclass has finished onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so subscriptionType is already filled from the intent when
        // the superclass code runs.
        injectAndInit(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored. It still goes through the overridden
        // setContentView, which notifies this activity's own notifier.
        setContentView(R.layout.subscription_test);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged, so the view fields are bound and initViews runs on each content
        // change.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates subscriptionType. This override does not rebuild any views.
        setupTabs();
    }

    private void injectAndInit(Bundle savedInstanceState) {
        // Registers this activity with the notifier currently installed, which onCreate has just
        // set to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setupTabs();
    }

    // Reads the subscription type passed in the launching intent.
    private void setupTabs() {
        Bundle extras = getIntent().getExtras();
        if ((extras != null)) {
            // If the key is absent, subscriptionType keeps whatever value it already had.
            if (extras.containsKey("subscription_type")) {
                subscriptionType = ((SubscriptionActivity.SubscriptionType) extras.getSerializable("subscription_type"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.tvNext));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tlSubscription));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.vpSubcritption));
        // Runs only after all four view fields have been assigned from the current layout.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by the notifier callback to resolve the view ids against this activity's content.
        return findViewById(id);
    }

}
