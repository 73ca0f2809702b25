/*
 * Drives view binding for the second sign-up step. The overridden onCreate sets
 * activity_registration2, and every setContentView variant notifies this activity's own notifier.
 * onViewChanged then captures the age range and distance seekbars, the intention spinner, the
 * gender buttons, the labels and the text inputs before handing over to setupViews. Because each
 * setContentView call repeats this, fields and listeners always refer to the latest content.
 */
package com.solnelio.auth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The second sign-up step. Binds activity_registration2 onto RegistrationStep2Activity's
 * {@code @ViewById} fields (each id is the field's name), wires the {@code @Click} continueButton
 * and the three gender buttons (selectMale/selectFemale/selectOthers) and then calls the
 * {@code @AfterViews} setupViews().
 */
public final class Registration2Activity_
  extends RegistrationStep2Activity
  implements HasViews, OnViewChangedListener
{
  /**
   * One notifier per activity; the static replaceNotifier calls in onCreate make it current only
   * while init and super.onCreate run.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  private void init(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void onViewChanged(HasViews hasViews)
  {
    // The seekbars come from the crystalrangeseekbar library: a CrystalRangeSeekbar for the age
    // range and a CrystalSeekbar for distance.
    this.ageRangeSeekbar = ((CrystalRangeSeekbar)hasViews.internalFindViewById(R.id.ageRangeSeekbar));
    this.distanceSeekbar = ((CrystalSeekbar)hasViews.internalFindViewById(R.id.distanceSeekbar));
    this.intentionSpinner = ((Spinner)hasViews.internalFindViewById(R.id.intentionSpinner));
    this.maleButton = ((TextView)hasViews.internalFindViewById(R.id.maleButton));
    this.femaleButton = ((TextView)hasViews.internalFindViewById(R.id.femaleButton));
    this.othersButton = ((TextView)hasViews.internalFindViewById(R.id.othersButton));
    this.ageRangeText = ((TextView)hasViews.internalFindViewById(R.id.ageRangeText));
    this.distanceText = ((TextView)hasViews.internalFindViewById(R.id.distanceText));
    this.headerLabel = ((TextView)hasViews.internalFindViewById(R.id.headerLabel));
    this.collegeInput = ((EditText)hasViews.internalFindViewById(R.id.collegeInput));
    this.workInput = ((EditText)hasViews.internalFindViewById(R.id.workInput));
    this.aboutMeInput = ((EditText)hasViews.internalFindViewById(R.id.aboutMeInput));
    View continueView = hasViews.internalFindViewById(R.id.continueButton);
    // Null checks keep onViewChanged from throwing when a view id is missing from the current
    // layout; that view just gets no listener.
    if (continueView != null) {
      continueView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration2Activity_.this.continueButton();
        }
      });
    }
    // Listeners go on the stored fields, so the parent works with the same button instances that
    // receive the taps.
    if (this.maleButton != null) {
      this.maleButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration2Activity_.this.selectMale();
        }
      });
    }
    if (this.femaleButton != null) {
      this.femaleButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration2Activity_.this.selectFemale();
        }
      });
    }
    if (this.othersButton != null) {
      this.othersButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration2Activity_.this.selectOthers();
        }
      });
    }
    // Runs after every lookup above, so setupViews sees the bound views, or null for any id the
    // layout lacks.
    setupViews();
  }

  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Content is set after the previous notifier is restored, yet the override below still
    // notifies this.notifier, so binding happens here.
    setContentView(R.layout.activity_registration2);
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
