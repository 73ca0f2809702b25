/*
 * Binds the connections screen for MyConnectionActivity. onCreate registers this activity with its
 * own notifier and sets activity_myconnection. Each setContentView overload then triggers
 * onViewChanged, which looks up the list, header, subtitle and empty-state views and calls
 * initViews.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyConnectionActivity_
    extends MyConnectionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // An id missing from the layout leaves its field null. No null checks are made here, so
        // initViews receives the fields exactly as found.
        recyclerView = ((RecyclerView) views.internalFindViewById(R.id.recyclerview));
        titleView = ((TextView) views.internalFindViewById(R.id.tvTitle));
        subtitleView = ((TextView) views.internalFindViewById(R.id.tvNext));
        emptyView = ((FrameLayout) views.internalFindViewById(R.id.flNoDataFound));
        initViews();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's explicit cast decides whether the type fits.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make viewNotifier current so this activity registers with it, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content after registration is what first delivers onViewChanged, so the fields
        // stay null until this line.
        setContentView(R.layout.activity_myconnection);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content rebinds the fields and reruns
        // initViews.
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
