/*
 * Prepares the photo-upload step. During init, before the parent's onCreate, the "qbuser" extra is
 * read into qbUser. Setting activity_registration3 then makes onViewChanged bind the title, the
 * skip text and six slot frames, route skip to onDoneClicked and submit to submitImages, and
 * finally call initialize. setIntent re-reads the extras, so a new intent updates qbUser, but it
 * does not rerun initialize.
 */
package com.solnelio.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quickblox.users.model.QBUser;
import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The photo step of sign-up. Reads the "qbuser" extra into PhotoUploadActivity.qbUser, binds
 * activity_registration3 (six slots, each a layout_image_slot), wires skip and submit and then
 * calls initialize(), which needs qbUser.
 */
public final class Registration3Activity_
  extends PhotoUploadActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  private void init(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Extras are injected before super.onCreate, so qbUser is already set when the parent's
    // onCreate runs.
    injectExtras();
  }

  private void injectExtras()
  {
    Bundle extras = getIntent().getExtras();
    // If the key is missing, or there are no extras at all, qbUser keeps whatever value it had; it
    // is not reset to null.
    if (extras != null && extras.containsKey("qbuser")) {
      // The extra must have been put as a Serializable QBUser; any other type fails this cast with
      // a ClassCastException.
      this.qbUser = (QBUser) extras.getSerializable("qbuser");
    }
  }

  public void onViewChanged(HasViews hasViews)
  {
    this.titleText = ((TextView)hasViews.internalFindViewById(R.id.tvTitle));
    // The tvRight view serves as the skip control and gets the onDoneClicked listener below.
    this.skipText = ((TextView)hasViews.internalFindViewById(R.id.tvRight));
    this.slotFrame1 = ((FrameLayout)hasViews.internalFindViewById(R.id.flSlot1));
    this.slotFrame2 = ((FrameLayout)hasViews.internalFindViewById(R.id.flSlot2));
    this.slotFrame3 = ((FrameLayout)hasViews.internalFindViewById(R.id.flSlot3));
    this.slotFrame4 = ((FrameLayout)hasViews.internalFindViewById(R.id.flSlot4));
    this.slotFrame5 = ((FrameLayout)hasViews.internalFindViewById(R.id.flSlot5));
    this.slotFrame6 = ((FrameLayout)hasViews.internalFindViewById(R.id.flSlot6));
    View submitView = hasViews.internalFindViewById(R.id.tvSubmit);
    if (this.skipText != null) {
      this.skipText.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration3Activity_.this.onDoneClicked();
        }
      });
    }
    if (submitView != null) {
      submitView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          Registration3Activity_.this.submitImages();
        }
      });
    }
    // Runs after all eight views are looked up, so initialize sees them bound.
    initialize();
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
    setContentView(R.layout.activity_registration3);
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

  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Keeps qbUser in step with the intent that getIntent() now returns; views already built are
    // not rebound.
    injectExtras();
  }
}
