/*
 * onCreate installs its own notifier, registers this activity and reads the extras, all before
 * super.onCreate, then restores the previous notifier and sets activity_user_detail. Setting the
 * layout fires the notifier, so onViewChanged assigns every view field, wires the chat row and the
 * like row, and ends with setupToolbar. setIntent reads the extras again for a new intent.
 */
package com.solnelio.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds activity_user_detail views onto BaseDetailActivity fields, reads the user_id and position
 * extras, and wires the chat and like clicks.
 */
public final class UserDetailActivity_
  extends BaseDetailActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  
  private void initAnnotations(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Runs before super.onCreate, so profileUserId and listPosition are already set while the superclass
    // creates itself.
    readIntentExtras();
  }
  
  private void readIntentExtras()
  {
    // A missing key leaves the field unchanged. For example, HomeFragment's click on card index 3
    // for user id 42 sets profileUserId to "42" and listPosition to 3.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null)
    {
      if (extras_.containsKey("user_id")) {
        this.profileUserId = extras_.getString("user_id");
      }
      if (extras_.containsKey("position")) {
        this.listPosition = extras_.getInt("position");
      }
    }
  }
  
  /**
   * The chat row is not kept in a field; only its click listener refers to it, and it is skipped
   * when the layout lacks it.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.toolbar = ((Toolbar)hasViews.internalFindViewById(R.id.z_toolbar));
    this.collapsingToolbar = ((CollapsingToolbarLayout)hasViews.internalFindViewById(R.id.collapsing_toolbar));
    this.appBar = ((AppBarLayout)hasViews.internalFindViewById(R.id.appbar));
    this.imagePager = ((ViewPager)hasViews.internalFindViewById(R.id.viewPager));
    this.nameView = ((TextView)hasViews.internalFindViewById(R.id.tvName));
    this.distanceView = ((TextView)hasViews.internalFindViewById(R.id.tvadd));
    this.aboutTitleView = ((TextView)hasViews.internalFindViewById(R.id.tvabout));
    this.genderView = ((TextView)hasViews.internalFindViewById(R.id.tvGender));
    this.interestedInView = ((TextView)hasViews.internalFindViewById(R.id.tvInt));
    this.dobView = ((TextView)hasViews.internalFindViewById(R.id.tvdob));
    this.locationView = ((TextView)hasViews.internalFindViewById(R.id.tvLocation));
    this.collegeView = ((TextView)hasViews.internalFindViewById(R.id.tvUni));
    this.workView = ((TextView)hasViews.internalFindViewById(R.id.tvWork));
    this.likeButton = ((TextView)hasViews.internalFindViewById(R.id.tvLike));
    this.aboutMeView = ((TextView)hasViews.internalFindViewById(R.id.tvAboutMe));
    this.likeLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.llLike));
    this.thumbnailList = ((RecyclerView)hasViews.internalFindViewById(R.id.rvImageThumbnail));
    View chatView = hasViews.internalFindViewById(R.id.llChat);
    if (chatView != null) {
      chatView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          UserDetailActivity_.this.openChat();
        }
      });
    }
    if (this.likeLayout != null) {
      this.likeLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          UserDetailActivity_.this.likeUser();
        }
      });
    }
    // Runs after the toolbar views are assigned, so setupToolbar sees the bound toolbar,
    // collapsing layout and app bar.
    setupToolbar();
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    // Returns null before setContentView has set a layout.
    return findViewById(id);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
    initAnnotations(savedInstanceState);
    // The swap surrounds only initAnnotations and super.onCreate. Layout binding still happens
    // afterwards, because setContentView fires annotationHelper directly.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
    setContentView(R.layout.activity_user_detail);
  }
  
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Every setContentView overload rebinds all views and calls setupToolbar() again.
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
  
  /**
   * A new intent overwrites profileUserId and listPosition only for keys it carries, so values
   * from the earlier intent can remain.
   */
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    readIntentExtras();
  }
}
