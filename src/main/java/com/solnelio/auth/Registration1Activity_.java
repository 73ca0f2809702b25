/*
 * Wires the first sign-up screen. After the parent's onCreate, setting activity_registration1
 * triggers onViewChanged, which fills thirteen view fields and attaches clicks for Next, the three
 * gender buttons, the birth-date row and field, and the location field, then calls initViews. The
 * gender, date and location views are stored in fields and null-checked on those fields, so the
 * parent sees the same instances that carry the listeners.
 */
package com.solnelio.auth;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds activity_registration1 onto Registration1Activity's fields, wires its clicks and then
 * calls initViews(). The extras are read by the parent through getIntent().
 */
public final class Registration1Activity_
  extends Registration1Activity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  private void init(Bundle savedInstanceState)
  {
    // Runs with this activity's notifier current, so the later setContentView reaches
    // onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void onViewChanged(HasViews hasViews)
  {
    this.nameField = ((EditText)hasViews.internalFindViewById(R.id.etName));
    this.emailField = ((EditText)hasViews.internalFindViewById(R.id.etEmail));
    // The password and confirm-password fields each come with their TextInputLayout, so the parent
    // has both the container and the text field.
    this.passwordLayout = ((TextInputLayout)hasViews.internalFindViewById(R.id.tilPassword));
    this.passwordField = ((EditText)hasViews.internalFindViewById(R.id.etPassword));
    this.confirmPasswordLayout = ((TextInputLayout)hasViews.internalFindViewById(R.id.tilConfirmPassword));
    this.confirmPasswordField = ((EditText)hasViews.internalFindViewById(R.id.etConfirmPassword));
    this.dobLayout = ((RelativeLayout)hasViews.internalFindViewById(R.id.rlDob));
    this.dobField = ((EditText)hasViews.internalFindViewById(R.id.etDob));
    this.maleButton = ((TextView)hasViews.internalFindViewById(R.id.tvMale));
    this.femaleButton = ((TextView)hasViews.internalFindViewById(R.id.tvFemale));
    this.othersButton = ((TextView)hasViews.internalFindViewById(R.id.tvOthers));
    this.termsText = ((TextView)hasViews.internalFindViewById(R.id.tvTerms));
    this.locationField = ((EditText)hasViews.internalFindViewById(R.id.etLocation));
    View nextView = hasViews.internalFindViewById(R.id.tvNext);
    // Each binding is guarded: an id absent from the layout leaves the field null and its click
    // unattached, with no exception here.
    if (nextView != null) {
      nextView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.onNextClicked();
        }
      });
    }
    if (this.maleButton != null) {
      this.maleButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.selectMale();
        }
      });
    }
    if (this.femaleButton != null) {
      this.femaleButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.selectFemale();
        }
      });
    }
    if (this.othersButton != null) {
      this.othersButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.selectOthers();
        }
      });
    }
    if (this.dobLayout != null) {
      // The birth-date row and the field inside it get separate listeners calling different parent
      // methods, showDatePicker and showBirthdatePicker; a tap on the field goes to the field's
      // own listener.
      this.dobLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.showDatePicker();
        }
      });
    }
    if (this.dobField != null) {
      this.dobField.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.showBirthdatePicker();
        }
      });
    }
    if (this.locationField != null) {
      this.locationField.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration1Activity_.this.openPlacePicker();
        }
      });
    }
    // Comes last, so initViews can rely on every field above having been looked up; it runs again
    // after any later setContentView.
    initViews();
  }

  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // The order matters: install this activity's notifier, register, run the parent's onCreate,
    // restore the previous notifier, then set content. Setting content notifies this.notifier
    // whichever notifier is current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_registration1);
  }

  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.notifier.notifyViewChanged(this);
  }

  public void setContentView(View view)
  {
    super.setContentView(view);
    this.notifier.notifyViewChanged(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.notifier.notifyViewChanged(this);
  }
}
