/*
 * Adds view binding to the splash screen: onCreate registers the activity with its own notifier,
 * swapped in around super.onCreate, then sets the splash layout. Each setContentView variant
 * notifies afterwards, so onViewChanged finds the video view and runs setupVideoView whenever
 * content is set.
 */
package com.solnelio.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_ extends SplashActivity implements HasViews, OnViewChangedListener {


  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(notifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousState);
    // Set after super.onCreate and after the notifier is restored; the listener remains in this
    // activity's notifier, so binding still happens.
    setContentView(R.layout.activity_splash);
  }

  private void injectDependencies(Bundle savedInstanceState) {
    // Register this activity for view-changed callbacks
    OnViewChangedNotifier.registerOnViewChangedListener(this);

  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    notifier.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lookups go straight to the activity's findViewById.
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.videoView = (VideoView) hasViews.internalFindViewById(R.id.video_view);
    setupVideoView();
  }
}
