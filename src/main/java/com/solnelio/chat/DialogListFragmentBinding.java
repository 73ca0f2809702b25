/*
 * Binds the chat list fragment's views. During onCreate it registers itself with its own
 * view-change notifier, swapped in around the super call and restored afterwards. Once the view
 * exists, onViewChanged looks up the recycler view and empty text and calls refreshIfVisible. The
 * root view is kept for lookups, and all views are released in onDestroyView so later async
 * answers find no view.
 */
package com.solnelio.chat;

import android.os.Bundle;
import android.view.View;

import com.solnelio.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogListFragmentBinding extends DialogListFragment implements HasViews, OnViewChangedListener {

  private View rootView;

  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(final android.os.Bundle savedInstanceState) {
    OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(notifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousState);
  }

  private void injectDependencies(Bundle savedInstanceState) {
    // Register this fragment for view-changed callbacks
    OnViewChangedNotifier.registerOnViewChangedListener(this);

  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView.
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override
  public android.view.View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      // fragment_chat is inflated only when the superclass returns no view.
      rootView = inflater.inflate(R.layout.fragment_chat, container, false);
    }

    return rootView;

  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    recyclerView = null;
    emptyView = null;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.recyclerView = (android.support.v7.widget.RecyclerView) hasViews.internalFindViewById(R.id.recyclerview);
    this.emptyView = (android.widget.TextView) hasViews.internalFindViewById(R.id.tvNoChatFound);
    refreshIfVisible();
  }
}
