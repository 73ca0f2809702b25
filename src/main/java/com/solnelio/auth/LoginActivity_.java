/*
 * Binds the login screen. onCreate sets activity_login after the parent's onCreate, and each
 * setContentView tells the notifier, which calls onViewChanged. That fills the email and password
 * fields and routes login, sign-up, forgot-password and Facebook taps to the parent's methods.
 * initFacebook runs last, once those fields are set, and runs again on every later setContentView.
 */
package com.solnelio.auth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds activity_login onto LoginActivity's fields, wires its four clicks and then calls
 * initFacebook().
 */
public final class LoginActivity_
  extends LoginActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  private void init(Bundle savedInstanceState)
  {
    // Runs while onCreate has this activity's notifier installed, so onViewChanged ends up bound
    // to it.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void onViewChanged(HasViews hasViews)
  {
    this.emailField = ((EditText)hasViews.internalFindViewById(R.id.etEmail));
    this.passwordField = ((EditText)hasViews.internalFindViewById(R.id.etPassword));
    View loginView = hasViews.internalFindViewById(R.id.tvLogin);
    View signUpView = hasViews.internalFindViewById(R.id.tvSignUp);
    View forgotView = hasViews.internalFindViewById(R.id.tvForgotPassword);
    View facebookView = hasViews.internalFindViewById(R.id.tvFacebook);
    // Views missing from the layout are skipped, and their clicks stay unhandled.
    if (loginView != null) {
      loginView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoginActivity_.this.onLoginClicked();
        }
      });
    }
    if (signUpView != null) {
      signUpView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoginActivity_.this.openRegistration();
        }
      });
    }
    if (forgotView != null) {
      forgotView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoginActivity_.this.openForgotPassword();
        }
      });
    }
    if (facebookView != null) {
      facebookView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          LoginActivity_.this.onFacebookClicked();
        }
      });
    }
    // Called after the listeners are attached, so it sees every bound field. Because it sits
    // inside onViewChanged, it repeats each time setContentView is called.
    initFacebook();
  }

  public <T extends View> T internalFindViewById(int id)
  {
    // A generic lookup for the notifier; the target type is inferred at each cast site.
    return findViewById(id);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the previous notifier is restored; notification still reaches this.notifier
    // directly through the overrides below.
    setContentView(R.layout.activity_login);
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
