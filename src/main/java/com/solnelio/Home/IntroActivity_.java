/*
 * Binds the activity_intro views onto IntroActivity's pager, tab and next-button fields, reads the
 * "help" extra into returningUser, and makes the next button call goNext. onCreate reads the
 * extras before super.onCreate and then sets the layout. Each setContentView overload fires the
 * notifier, which binds the views and then calls init. setIntent reads the extras again for a new
 * intent.
 */
package com.solnelio.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroActivity_
  extends IntroActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  
  private void initAnnotations(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras();
  }
  
  /**
   * returningUser changes only when the "help" key exists; otherwise it keeps its previous value.
   */
  private void injectExtras()
  {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("help")) {
        this.returningUser = extras_.getBoolean("help");
      }
    }
  }
  
  /**
   * init runs after every view is assigned, so it can rely on pager, tabLayout and nextButton,
   * except for any that the layout lacks.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.pager = ((ViewPager)hasViews.internalFindViewById(R.id.viewpager_intro));
    this.tabLayout = ((TabLayout)hasViews.internalFindViewById(R.id.tablayout));
    this.nextButton = ((TextView)hasViews.internalFindViewById(R.id.tvNext));
    if (this.nextButton != null) {
      this.nextButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          IntroActivity_.this.goNext();
        }
      });
    }
    init();
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  /**
   * The notifier is restored before setContentView, which still works because each overload calls
   * annotationHelper directly.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
    setContentView(R.layout.activity_intro);
  }
  
  /**
   * Every overload rebinds the views and runs init again, each time it is called.
   */
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.annotationHelper.notifyViewChanged(this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.annotationHelper.notifyViewChanged(this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.annotationHelper.notifyViewChanged(this);
  }
  
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    injectExtras();
  }
}
