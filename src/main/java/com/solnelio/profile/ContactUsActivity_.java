/*
 * Connects ContactUsActivity to its layout: onCreate makes this instance's notifier current while
 * the parent's onCreate runs, restores the previous one, then sets activity_contact_us, and each
 * setContentView overload calls onViewChanged after attaching the content. The layout is set only
 * after the parent's onCreate has returned.
 */
package com.solnelio.profile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views of activity_contact_us, wires tvSubmit to validateAndSubmit (setupViews hides
 * the header's tvNext), then calls setupViews.
 */
public final class ContactUsActivity_
    extends ContactUsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it was current; only this activity registers.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews views) {
        titleView = ((TextView) views.internalFindViewById(R.id.tvTitle));
        // tvNext is bound so setupViews can reach it; no listener is set on it here.
        nextButton = ((TextView) views.internalFindViewById(R.id.tvNext));
        emailField = ((EditText) views.internalFindViewById(R.id.etEmail));
        subjectField = ((EditText) views.internalFindViewById(R.id.etSubject));
        messageField = ((EditText) views.internalFindViewById(R.id.etMessage));
        // tvSubmit stays a local used only to attach the listener; it is not stored in a field
        // here.
        View sendView = views.internalFindViewById(R.id.tvSubmit);
        if (sendView!= null) {
            sendView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactUsActivity_.this.validateAndSubmit();
                }

            }
            );
        }
        // Called last, after the fields and the listener are in place, and again on any later
        // setContentView.
        setupViews();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after the
        // parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_contact_us);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Views exist only once the layout is set, so the notification comes second.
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
