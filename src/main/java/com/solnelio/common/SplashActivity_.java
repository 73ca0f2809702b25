package com.solnelio.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.solnelio.R;

/**
 * Binds videoView whenever content is set, then calls setupVideoView.
 */
public final class SplashActivity_ extends SplashActivity implements org.a.a.a.a_2, org.a.a.a.b_2 {


  private final org.a.a.a.c_2 notifier = new org.a.a.a.c_2();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    org.a.a.a.c_2 previousState = org.a.a.a.c_2.a(notifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.a.a.a.c_2.a(previousState);
    // Set after super.onCreate. Each setContentView overload below triggers view binding.
    setContentView(R.layout.activity_splash);
  }

  private void injectDependencies(Bundle savedInstanceState) {
    // Register this activity for view-changed callbacks
    org.a.a.a.c_2.a((org.a.a.a.b_2) this);

  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    notifier.a((org.a.a.a.a_2) this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    notifier.a((org.a.a.a.a_2) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    notifier.a((org.a.a.a.a_2) this);
  }

  @Override
  public <T extends View> T c(int id) {
    // Returns null until content has been set.
    return (T) findViewById(id);
  }

  @Override
  public void a(org.a.a.a.a_2 helper) {
    this.videoView = (VideoView) helper.c(R.id_2.video_view);
    setupVideoView();
  }
}
