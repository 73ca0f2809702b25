/*
 * Binds the account screen for AccountActivity and forwards its menu rows to the parent's
 * handlers. onCreate registers this activity with its own notifier and then sets
 * activity_myaccount. Every setContentView overload fires that notifier, which calls
 * onViewChanged. There the views are looked up through internalFindViewById, and click listeners
 * are attached for password change, privacy, about, terms, contact, share and rate. initViews runs
 * last.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAccountActivity_
    extends AccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this activity alone and holds the listener registered in onCreate. All three
     * setContentView overloads notify it.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // titleText, nextButton and changePasswordView are superclass fields. The other rows are
        // kept as locals because they only need a click handler.
        titleText = ((TextView) views.internalFindViewById(R.id.tvTitle));
        nextButton = ((TextView) views.internalFindViewById(R.id.tvNext));
        changePasswordView = ((TextView) views.internalFindViewById(R.id.tvChangePassword));
        View privacyView = views.internalFindViewById(R.id.tvPrivacy);
        View aboutUsView = views.internalFindViewById(R.id.tvAboutus);
        View termsView = views.internalFindViewById(R.id.tvTerms);
        View contactView = views.internalFindViewById(R.id.tvContact);
        View shareView = views.internalFindViewById(R.id.tvShare);
        View rateView = views.internalFindViewById(R.id.tvRate);
        // findViewById yields null for ids absent from the layout, so each handler is attached
        // only when its view was found.
        if (changePasswordView!= null) {
            changePasswordView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.openChangePassword();
                }

            }
            );
        }
        if (privacyView!= null) {
            privacyView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.openPrivacyPolicy();
                }

            }
            );
        }
        if (aboutUsView!= null) {
            aboutUsView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.openAboutUs();
                }

            }
            );
        }
        if (termsView!= null) {
            termsView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.openTermsConditions();
                }

            }
            );
        }
        if (contactView!= null) {
            contactView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.openContactUs();
                }

            }
            );
        }
        if (shareView!= null) {
            shareView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onShareClicked();
                }

            }
            );
        }
        if (rateView!= null) {
            rateView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.openPlayStore();
                }

            }
            );
        }
        // initViews runs after every field and handler is set, and again whenever the content is
        // replaced.
        initViews();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException at the
        // caller's explicit cast.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make viewNotifier current so this activity registers with it, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier leaves the shared static slot as it was before this
        // activity was created.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after registration, so the notification it triggers reaches onViewChanged. The
        // notifier field is used directly, not the restored one.
        setContentView(R.layout.activity_myaccount);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the new views already exist when
        // onViewChanged looks them up.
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
