/*
 * Binds SearchFragment's view fields and search button after its view is created, using the
 * AndroidAnnotations notifier. onCreate registers this class with its own notifier, and
 * onViewCreated fires it. onViewChanged then looks up the views from rootView, wires the search
 * button and calls refreshIfVisible. onDestroyView drops the view references so they are looked up
 * afresh for the next view.
 */
package com.solnelio.Search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragmentInjector extends com.solnelio.Search.SearchFragment implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private View rootView;

  private void injectMembers(Bundle paramBundle) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewChanged(HasViews paramHasViews) {
    this.usersRecycler = (RecyclerView)paramHasViews.internalFindViewById(R.id.rvUsers);
    this.filterUsersRecycler = (RecyclerView)paramHasViews.internalFindViewById(R.id.rvFilterUsers);
    this.searchEditText = (EditText)paramHasViews.internalFindViewById(R.id.edtSearch);
    this.noUserFoundLayout = (FrameLayout)paramHasViews.internalFindViewById(R.id.flNoUserFound);
    // The search button is optional in the layout; when present, its click runs performSearch.
    View searchButton = paramHasViews.internalFindViewById(R.id.tvSearch);
    if (searchButton != null)
      searchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
          SearchFragmentInjector.this.performSearch();
        }
      });
    // Views are bound at this point, so a load can start if the fragment is already started and
    // visible.
    refreshIfVisible();
  }

  @Override
  public <T extends View> T internalFindViewById(int paramInt) {
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(paramInt);
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    // The notifier is swapped in only while injectMembers registers this listener and is then
    // restored, so the registration lands on this instance's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    injectMembers(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    this.rootView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // Falls back to inflating fragment_search when the superclass returns no view.
    if (this.rootView == null)
      this.rootView = paramLayoutInflater.inflate(R.layout.fragment_search, paramViewGroup, false);
    return this.rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.rootView = null;
    this.usersRecycler = null;
    this.filterUsersRecycler = null;
    this.searchEditText = null;
    this.noUserFoundLayout = null;
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    this.injector.notifyViewChanged(this);
  }
}
