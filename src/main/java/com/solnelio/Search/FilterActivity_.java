/*
 * Subclass that connects the filter screen to its layout through the AndroidAnnotations
 * view-change notifier. onCreate installs this instance's notifier, registers the activity on it,
 * runs the parent onCreate, then restores the previous notifier. The later setContentView call
 * triggers onViewChanged, which looks up the views, attaches click handlers and finally calls
 * initViews.
 */
package com.solnelio.Search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterActivity_
  extends FilterActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this activity; it keeps the listener registered in inject even after onCreate
   * restores the previous global notifier.
   */
  private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
  
  /**
   * Registers on whichever notifier is currently installed, which is helper because onCreate
   * swapped it in first.
   */
  private void inject(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  /**
   * Runs after every setContentView. A view missing from the layout leaves its field null and gets
   * no click handler. initViews comes last because it uses these fields.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.titleView = ((TextView)hasViews.internalFindViewById(R.id.tvTitle));
    this.ageRangeText = ((TextView)hasViews.internalFindViewById(R.id.tvAgeRange));
    this.nextButton = ((TextView)hasViews.internalFindViewById(R.id.tvNext));
    this.distanceRangeText = ((TextView)hasViews.internalFindViewById(R.id.tvDistRange));
    this.ageSeekbar = ((CrystalRangeSeekbar)hasViews.internalFindViewById(R.id.sbAge));
    this.distanceSeekbar = ((CrystalSeekbar)hasViews.internalFindViewById(R.id.sbDist));
    this.maleButton = ((TextView)hasViews.internalFindViewById(R.id.tvMale));
    this.femaleButton = ((TextView)hasViews.internalFindViewById(R.id.tvFemale));
    this.bothButton = ((TextView)hasViews.internalFindViewById(R.id.tvBoth));
    this.locationInput = ((EditText)hasViews.internalFindViewById(R.id.etLocation));
    View applyView = hasViews.internalFindViewById(R.id.tvApply);
    View currentLocationView = hasViews.internalFindViewById(R.id.tvCurrentLocation);
    if (this.maleButton != null) {
      this.maleButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.selectMale();
        }
      });
    }
    if (this.femaleButton != null) {
      this.femaleButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.selectFemale();
        }
      });
    }
    if (this.bothButton != null) {
      this.bothButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.selectOthers();
        }
      });
    }
    // nextButton is labeled Clear in initViews, so clicking it resets the filters.
    if (this.nextButton != null) {
      this.nextButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.onResetClicked();
        }
      });
    }
    if (applyView != null) {
      applyView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.applyFilters();
        }
      });
    }
    // Clicking the location field opens the place picker.
    if (this.locationInput != null) {
      this.locationInput.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.openPlacePicker();
        }
      });
    }
    if (currentLocationView != null) {
      currentLocationView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          FilterActivity_.this.fetchCurrentLocation();
        }
      });
    }
    initViews();
  }
  
  /**
   * The generic return type lets each call site cast the found view to its field type.
   */
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  /**
   * The notifier must be swapped in before inject so that registration lands on helper.
   * setContentView comes after the restore and still reaches this activity through helper.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.helper);
    inject(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_filter);
  }
  
  /**
   * Every setContentView overload notifies, so each content change looks the views up again and
   * reruns initViews, which reloads preferences.
   */
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    this.helper.notifyViewChanged(this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.helper.notifyViewChanged(this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.helper.notifyViewChanged(this);
  }
}
