/*
 * Installs its own OnViewChangedNotifier around the parent's onCreate, then sets
 * activity_forgot_password. Through setContentView, that makes the notifier call onViewChanged,
 * which looks up the title, subtitle, illustration and email views into the parent's fields and
 * hooks the back and submit clicks to goBack and validateAndSubmit. The fields are therefore still
 * null during super.onCreate and are filled only after setContentView.
 */
package com.solnelio.auth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds activity_forgot_password onto ForgotpasswordActivity's fields and wires back and submit.
 */
public final class ForgotpasswordActivity_
  extends ForgotpasswordActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  private void init(Bundle savedInstanceState)
  {
    // This static call adds the listener to whichever notifier is current, and onCreate has just
    // made that this activity's own notifier.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void onViewChanged(HasViews hasViews)
  {
    this.titleView = ((TextView)hasViews.internalFindViewById(R.id.tvTitle));
    this.subtitleView = ((TextView)hasViews.internalFindViewById(R.id.tvSubtitle));
    this.illustrationView = ((ImageView)hasViews.internalFindViewById(R.id.imgIllustration));
    this.emailField = ((EditText)hasViews.internalFindViewById(R.id.etEmail));
    View backView = hasViews.internalFindViewById(R.id.imgBack);
    View submitView = hasViews.internalFindViewById(R.id.tvSubmit);
    // If the layout lacks this id, the click is simply left unwired instead of throwing.
    if (backView != null) {
      backView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          ForgotpasswordActivity_.this.goBack();
        }
      });
    }
    if (submitView != null) {
      submitView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          ForgotpasswordActivity_.this.validateAndSubmit();
        }
      });
    }
  }

  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // Swaps in this activity's notifier so the registration in init lands on it, then restores the
    // previous one once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_forgot_password);
  }

  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Any change of content re-runs onViewChanged, so field references and listeners follow the
    // current layout.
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
