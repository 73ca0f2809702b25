/*
 * Subclass of ProfileEditActivity that sets activity_edit_profile, binds its views into the
 * parent's fields and routes clicks to it. onCreate makes this instance's notifier current only
 * while the parent's onCreate runs, so the activity's registration lands there; every
 * setContentView overload then calls onViewChanged, which assigns the fields, attaches listeners
 * and calls initScreen last. The layout is set only after the parent's onCreate returns.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views of activity_edit_profile to ProfileEditActivity, wires the gender buttons and
 * tvNext (save), then calls initScreen.
 */
public final class EditProfileActivity_
    extends ProfileEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that receives this activity's registration.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        // The bundle is unused; registration goes to whatever notifier is current, which onCreate
        // set just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        titleText = ((TextView) views.internalFindViewById(R.id.tvTitle));
        saveText = ((TextView) views.internalFindViewById(R.id.tvNext));
        maleButton = ((TextView) views.internalFindViewById(R.id.tvMale));
        femaleButton = ((TextView) views.internalFindViewById(R.id.tvFemale));
        otherButton = ((TextView) views.internalFindViewById(R.id.tvOther));
        collegeEdit = ((EditText) views.internalFindViewById(R.id.etCollege));
        workEdit = ((EditText) views.internalFindViewById(R.id.etWork));
        aboutMeEdit = ((EditText) views.internalFindViewById(R.id.etAboutMe));
        // The six image slots are bound but get no click listener here.
        imageSlot1 = ((FrameLayout) views.internalFindViewById(R.id.flImage1));
        imageSlot2 = ((FrameLayout) views.internalFindViewById(R.id.flImage2));
        imageSlot3 = ((FrameLayout) views.internalFindViewById(R.id.flImage3));
        imageSlot4 = ((FrameLayout) views.internalFindViewById(R.id.flImage4));
        imageSlot5 = ((FrameLayout) views.internalFindViewById(R.id.flImage5));
        imageSlot6 = ((FrameLayout) views.internalFindViewById(R.id.flImage6));
        // No change listener is attached to the three switches here.
        notShowAgeSwitch = ((Switch) views.internalFindViewById(R.id.swNotShowAge));
        notShowDistanceSwitch = ((Switch) views.internalFindViewById(R.id.swNotShowDistance));
        privacySwitch = ((Switch) views.internalFindViewById(R.id.swPrivacy));
        // Each listener is attached only when its view was found; a view missing from the layout
        // leaves that action with no handler instead of failing.
        if (maleButton!= null) {
            maleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditProfileActivity_.this.selectMale();
                }

            }
            );
        }
        if (femaleButton!= null) {
            femaleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditProfileActivity_.this.selectFemale();
                }

            }
            );
        }
        if (otherButton!= null) {
            otherButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditProfileActivity_.this.selectOther();
                }

            }
            );
        }
        if (saveText!= null) {
            saveText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditProfileActivity_.this.onSubmitClicked();
                }

            }
            );
        }
        // Runs after all fields and listeners are set, and reruns on each later setContentView.
        initScreen();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; a mismatched view fails at the cast in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the notifier that was current so it can be restored once the parent's onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout after restoring the notifier; the override below then binds the views.
        setContentView(R.layout.activity_edit_profile);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be attached before the notification, since binding looks views up in it.
        super.setContentView(layoutResID);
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
