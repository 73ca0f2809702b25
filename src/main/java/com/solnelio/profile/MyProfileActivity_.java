/*
 * Binds the profile screen for MyProfileActivity. onCreate registers this activity with its own
 * notifier and sets activity_myprofile. Each setContentView overload then calls onViewChanged,
 * which looks up the profile text views and photo. It sends taps on the tvNext view to
 * openEditProfile and finishes with initViews.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyProfileActivity_
    extends MyProfileActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // These fields belong to the superclass, and each is null if its id is absent from the
        // current layout.
        titleView = ((TextView) views.internalFindViewById(R.id.tvTitle));
        editButtonView = ((TextView) views.internalFindViewById(R.id.tvNext));
        nameAgeView = ((TextView) views.internalFindViewById(R.id.tvName));
        ageView = ((TextView) views.internalFindViewById(R.id.tvadd));
        aboutView = ((TextView) views.internalFindViewById(R.id.tvabout));
        genderView = ((TextView) views.internalFindViewById(R.id.tvGender));
        interestedInView = ((TextView) views.internalFindViewById(R.id.tvInt));
        locationView = ((TextView) views.internalFindViewById(R.id.tvLocation));
        dobView = ((TextView) views.internalFindViewById(R.id.tvdob));
        collegeView = ((TextView) views.internalFindViewById(R.id.tvUni));
        workView = ((TextView) views.internalFindViewById(R.id.tvWork));
        photoView = ((ImageView) views.internalFindViewById(R.id.imgUser));
        // The edit handler is attached only when the view was found, so layouts without it still
        // bind.
        if (editButtonView!= null) {
            editButtonView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyProfileActivity_.this.openEditProfile();
                }

            }
            );
        }
        // initViews runs once all twelve views are assigned and the edit handler is in place.
        initViews();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the caller's explicit cast decides whether the view type fits.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make viewNotifier current so this activity registers with it, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after the notifier swap is undone. Binding still happens because
        // setContentView notifies the viewNotifier field directly.
        setContentView(R.layout.activity_myprofile);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView ensures the views exist. Replacing the content
        // rebinds everything and reruns initViews.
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
