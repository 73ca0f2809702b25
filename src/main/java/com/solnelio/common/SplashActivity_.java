package com.solnelio.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solnelio.R;

/**
 * Binds videoView whenever content is set, then calls setupVideoView.
 */
public final class SplashActivity_ extends SplashActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {


  private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    org.androidannotations.api.view.OnViewChangedNotifier previousState = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
    // Set after super.onCreate. Each setContentView overload below triggers view binding.
    setContentView(R.layout.activity_splash);
  }

  private void injectDependencies(Bundle savedInstanceState) {
    // Register this activity for view-changed callbacks
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);

  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null until content has been set.
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews helper) {
    this.videoView = (VideoView) helper.internalFindViewById(R.id.video_view);
    setupVideoView();
  }
}
