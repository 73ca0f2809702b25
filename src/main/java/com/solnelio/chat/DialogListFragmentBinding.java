package com.solnelio.chat;

import android.os.Bundle;
import android.view.View;

import com.solnelio.R;

/**
 * Binds recyclerView and emptyView into DialogListFragment and clears them when the view is
 * destroyed.
 */
public final class DialogListFragmentBinding extends DialogListFragment implements org.a.a.a.a_2, org.a.a.a.b_2 {

  private View rootView;

  private final org.a.a.a.c_2 notifier = new org.a.a.a.c_2();

  @Override
  public void onCreate(final android.os.Bundle savedInstanceState) {
    // The value returned here is passed back afterwards, bracketing injection and super.onCreate.
    org.a.a.a.c_2 previousState = org.a.a.a.c_2.a(notifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.a.a.a.c_2.a(previousState);
  }

  private void injectDependencies(Bundle savedInstanceState) {
    // Register this fragment for view-changed callbacks
    org.a.a.a.c_2.a((org.a.a.a.b_2) this);

  }

  @Override
  public <T extends View> T c(int id) {
    // Null before onCreateView and after onDestroyView.
    return rootView == null ? null : (T) rootView.findViewById(id);
  }

  @Override
  public android.view.View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container, final android.os.Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      // Falls back to fragment_chat when the superclass supplies no view.
      rootView = inflater.inflate(R.layout.fragment_chat, container, false);
    }

    return rootView;

  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    notifier.a((org.a.a.a.a_2) this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    // Views are dropped with the root and stay null until bound again.
    recyclerView = null;
    emptyView = null;
  }

  @Override
  public void a(org.a.a.a.a_2 helper) {
    this.recyclerView = (android.support.v7.widget.RecyclerView) helper.c(R.id_2.recyclerview);
    this.emptyView = (android.widget.TextView) helper.c(R.id_2.tvNoChatFound);
    // Runs after both views are assigned, since refresh uses them.
    refreshIfVisible();
  }
}
