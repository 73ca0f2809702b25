/*
 * Binds the fragment_home layout onto HomeFragment's view fields and connects the ignore,
 * super-like and like buttons to the left, up and right swipe animations. onCreate installs this
 * class's notifier while super.onCreate runs and restores the previous one afterwards.
 * onViewCreated fires that notifier, which calls onViewChanged to look up every view in rootView
 * and finally showCardsIfVisible. onDestroyView nulls the root and every bound view, so later
 * lookups return null.
 */
package com.solnelio.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solnelio.R;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragmentBinding
  extends HomeFragment
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  /**
   * Holds the inflated layout between onCreateView and onDestroyView; internalFindViewById depends
   * on it.
   */
  private View rootView;
  
  /**
   * Registers this fragment with whichever notifier is current, which onCreate has just set to
   * annotationHelper.
   */
  private void initAnnotations(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  /**
   * A button that is missing from the layout stays null and gets no listener. Card loading is
   * tried only after every view is assigned, because showCards uses the buttons, layouts and
   * stack.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.progressBar = ((ProgressBar)hasViews.internalFindViewById(R.id.activity_main_progress_bar));
    this.cardStackView = ((CardStackView)hasViews.internalFindViewById(R.id.activity_main_card_stack_view));
    this.emptyStateLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.flNoUserFound));
    this.contentLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.llContain));
    this.ignoreButton = ((ImageView)hasViews.internalFindViewById(R.id.img_home_ignore));
    this.likeButton = ((ImageView)hasViews.internalFindViewById(R.id.img_home_like));
    this.superLikeButton = ((ImageView)hasViews.internalFindViewById(R.id.img_home_superlike));
    if (this.ignoreButton != null) {
      this.ignoreButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          HomeFragmentBinding.this.animateSwipeLeft();
        }
      });
    }
    if (this.superLikeButton != null) {
      this.superLikeButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          HomeFragmentBinding.this.animateSwipeTop();
        }
      });
    }
    if (this.likeButton != null) {
      this.likeButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          HomeFragmentBinding.this.animateSwipeRight();
        }
      });
    }
    showCardsIfVisible();
  }
  
  /**
   * Returns null before onCreateView and after onDestroyView, when rootView is null.
   */
  public <T extends View> T internalFindViewById(int id)
  {
    return rootView == null ? null : rootView.findViewById(id);
  }
  
  /**
   * The notifier swap must surround initAnnotations, so registration goes to this fragment's own
   * helper rather than to one shared with other components.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
  }
  
  /**
   * Inflates fragment_home only when the superclass returns no view, with the container given as
   * parent but not attached.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_home, container, false);
    }
    return this.rootView;
  }
  
  public void onDestroyView()
  {
    // Clears the fields after the superclass has finished, so late network callbacks see null
    // views and take their guarded branches.
    super.onDestroyView();
    this.rootView = null;
    this.progressBar = null;
    this.cardStackView = null;
    this.emptyStateLayout = null;
    this.contentLayout = null;
    this.ignoreButton = null;
    this.likeButton = null;
    this.superLikeButton = null;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Binding happens here because rootView is only set by the time onViewCreated runs.
    this.annotationHelper.notifyViewChanged(this);
  }
}
