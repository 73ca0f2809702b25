/*
 * Fragment for the profile tab that finds its views and wires its menu clicks through a
 * view-changed notifier. onCreate registers the fragment with its own notifier, and onViewCreated
 * fires it, which runs onViewChanged. The started and visible flags, kept by onStart, onStop and
 * setUserVisibleHint, let refresh run whenever both become true, whichever comes first.
 * onDestroyView drops the root and the view references.
 */
package com.solnelio.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.solnelio.HomeActivity;
import com.solnelio.R;
import com.solnelio.profile.subscription.SubscriptionHistoryActivity_;
import com.solnelio.utils.GlideManagers;
import com.solnelio.utils.PreferencesHelper;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The main screen's fourth tab: the user's name and photo (prefs "user_name", "user_image") and the
 * entries that open my profile, settings, account, my connections and subscription history.
 */
public final class ProfileFragmentBinding
  extends Fragment
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  private View rootView;
  TextView nameView;
  ImageView photoView;
  private boolean started;
  private boolean visible;

  /**
   * Reached through notifier.notifyViewChanged in onViewCreated. The lookups go through
   * internalFindViewById, so they search rootView.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.nameView = ((TextView)hasViews.internalFindViewById(R.id.tvName));
    this.photoView = ((ImageView)hasViews.internalFindViewById(R.id.imgUser));
    bindClick(hasViews.internalFindViewById(R.id.tvMyProfile), MyProfileActivity_.class);
    bindClick(hasViews.internalFindViewById(R.id.tvSettings), SettingsActivity_.class);
    bindClick(hasViews.internalFindViewById(R.id.tvMyAccount), MyAccountActivity_.class);
    bindClick(hasViews.internalFindViewById(R.id.tvMyConnections), MyConnectionActivity_.class);
    bindClick(hasViews.internalFindViewById(R.id.tvSubscriptionHistory), SubscriptionHistoryActivity_.class);
    // This covers a fragment that already has the visible hint when its view is created.
    if (getUserVisibleHint()) {
      refresh();
    }
  }

  /**
   * A null view is skipped, so a layout without one of the entries does not crash. Each click
   * starts the given screen with the host activity as context.
   */
  private void bindClick(View view, final Class<?> screen)
  {
    if (view != null) {
      view.setOnClickListener(v -> startActivity(new Intent(getActivity(), screen)));
    }
  }

  /**
   * Shows the profile header and the stored name and photo, which edit profile may have changed.
   */
  private void refresh()
  {
    ((HomeActivity)getActivity()).showProfileHeader();
    // An empty string is shown when no name is stored.
    this.nameView.setText(PreferencesHelper.getPreference(getContext(), "user_name", String.class, ""));
    // Circle-cropped, with the placeholder used both while loading and on error, such as when the
    // stored path is empty.
    GlideManagers.getRequestManager(this).loadString(PreferencesHelper.getPreference(getContext(), "user_image", String.class, ""))
      .applyOptions(RequestOptions.circleCropTransform().placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon))
      .into(this.photoView);
  }

  /**
   * Handles a visible hint that arrived before start, which refreshed nothing at that time.
   */
  public void onStart()
  {
    super.onStart();
    this.started = true;
    if (this.visible) {
      refresh();
    }
  }

  public void onStop()
  {
    super.onStop();
    // Cleared so that hint changes while stopped do not trigger refresh.
    this.started = false;
  }

  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    this.visible = isVisibleToUser;
    if (this.visible && this.started) {
      refresh();
    }
  }

  public <T extends View> T internalFindViewById(int id)
  {
    // Returns null before onCreateView and after onDestroyView.
    return rootView == null ? null : rootView.findViewById(id);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // The fragment's own notifier is swapped in during super.onCreate so that
    // registerOnViewChangedListener attaches to it. The previous notifier is then put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflates fragment_profile only when the superclass supplies no view.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_profile, container, false);
    }
    return this.rootView;
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.notifier.notifyViewChanged(this);
  }

  public void onDestroyView()
  {
    super.onDestroyView();
    // Clearing these stops the fragment from holding destroyed views. Later lookups through
    // internalFindViewById return null.
    this.rootView = null;
    this.nameView = null;
    this.photoView = null;
  }
}
