/*
 * Adds view binding on top of SubscriptionHistoryActivity. onCreate installs this activity's own
 * OnViewChangedNotifier around super.onCreate, registers itself on it, and then sets the
 * activity_subscription_history layout. Each setContentView overload notifies the listener, and
 * onViewChanged looks up the title, subtitle, history list and empty-state text before calling
 * initViews.
 */
package com.solnelio.profile.subscription;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionHistoryActivity_ extends com.solnelio.profile.subscription.SubscriptionHistoryActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once the superclass onCreate has
        // run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAndInit(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which triggers onViewChanged and therefore
        // initViews.
        setContentView(R.layout.activity_subscription_history);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    private void injectAndInit(Bundle savedInstanceState) {
        // The registration lands on onViewChangedNotifier_, because onCreate installed it just
        // before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        subtitleView = ((TextView) hasViews.internalFindViewById(R.id.tvNext));
        historyList = ((RecyclerView) hasViews.internalFindViewById(R.id.rvSubscriptionHistory));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.tvNoData));
        // Called only after all four view fields are bound, so initViews can use them.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier callback resolve the view ids against this activity's content.
        return findViewById(id);
    }

}
