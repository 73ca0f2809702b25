/*
 * Shows a swipeable stack of user cards loaded page by page from the home-users endpoint, and
 * posts a like when a card goes right or a super like when it goes up. Loading starts only when
 * the fragment is both started and visible: setUserVisibleHint, or the binding subclass through
 * showCardsIfVisible, calls showCards. showCards disables the buttons, shows the progress bar and
 * fetches page 0 after one second. Each response with data re-enables the buttons, stores the next
 * skip offset and replaces (page 0) or extends the adapter. Swiping past the last card asks
 * loadMoreIfNeeded for the next page, and a local "like_user" broadcast removes a card by
 * position.
 */
package com.solnelio.Home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.solnelio.HomeActivity;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseDialogFragment;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.home.HomeUserModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HomeFragment
  extends BaseDialogFragment
{
  /**
   * These views stay package-visible so the binding subclass can assign them once the layout
   * exists. They are null before that and again after onDestroyView, which is why the callbacks
   * below check cardStackView, ignoreButton or progressBar for null.
   */
  CardStackView cardStackView;
  ImageView ignoreButton;
  ImageView likeButton;
  LinearLayout contentLayout;
  LinearLayout emptyStateLayout;
  ProgressBar progressBar;
  ImageView superLikeButton;
  /**
   * Rebuilt on every page-0 response and reused for later pages; null until the first non-empty
   * response, so the receiver and card callbacks depend on it.
   */
  private CardAdapter cardAdapter;
  /**
   * Offset for the next page, taken from each non-empty response. A fetch from 0 means the list
   * restarts.
   */
  private int skipOffset = 0;
  /**
   * Every user received since the last page-0 fetch, in server order; the adapter holds the same
   * users in shuffled order.
   */
  private ArrayList<HomeUserModel> userList = new ArrayList();
  /**
   * True between onStart and onStop; setUserVisibleHint loads cards only while it is set.
   */
  private boolean started;
  /**
   * Last value given to setUserVisibleHint; both network callbacks drop their result when it is
   * false.
   */
  private boolean userVisible;
  // Drops the user liked on the detail screen from the card stack
  private final BroadcastReceiver likeReceiver = new BroadcastReceiver()
  {
    // The position extra indexes the adapter. If it is missing, getItem gets -1, and any exception
    // from getItem or remove is only printed.
    public void onReceive(Context context, Intent intent)
    {
      // Acts only while the page is visible and an adapter exists, so a broadcast that arrives
      // before the first page or while hidden is ignored.
      if ((HomeFragment.this.getUserVisibleHint()) && (HomeFragment.this.cardAdapter != null)) {
        try
        {
          // userList keeps counting the cards handed out: loadMoreIfNeeded compares it with skipOffset.
          // Reserved, so the change of count keeps the stack on the cards after the swiped ones.
          HomeFragment.this.cardStackView.setPaginationReserved();
          HomeFragment.this.cardAdapter.remove(HomeFragment.this.cardAdapter.getItem(intent.getIntExtra("position", -1)));
          HomeFragment.this.cardAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
          try
          {
            e.printStackTrace();
          }
          catch (Exception e1)
          {
            e1.printStackTrace();
          }
        }
      }
    }
  };
  
  /**
   * Called once the views are bound. The cards load there only if the visibility hint has already
   * come in as true; otherwise setUserVisibleHint starts them later.
   */
  void showCardsIfVisible()
  {
    if (this.userVisible) {
      showCards();
    }
  }
  
  /**
   * The buttons stay disabled until fetchCards gets a non-empty page. The listener is set before
   * loading, so swipes on the new adapter already reach onCardSwiped.
   */
  private void showCards()
  {
    this.ignoreButton.setEnabled(false);
    this.likeButton.setEnabled(false);
    this.superLikeButton.setEnabled(false);
    ((HomeActivity)getActivity()).showLogoHeader();
    this.emptyStateLayout.setVisibility(View.GONE);
    this.contentLayout.setVisibility(View.VISIBLE);
    setupCardListener();
    startLoading();
  }
  
  private void registerLikeReceiver()
  {
    // onStart runs again after each return from the detail screen; registered once only
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.likeReceiver);
    // Listens only for the "like_user" action; onDestroy removes the registration.
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.likeReceiver, new IntentFilter("like_user"));
  }
  
  private void setupCardListener()
  {
    // Replaces any earlier listener, so repeated showCards calls leave one active listener.
    this.cardStackView.setCardEventListener(new CardStackView.CardEventListener()
    {
      public void onCardDragging(float percentX, float percentY)
      {
      }
      
      public void onCardReversed()
      {
      }
      
      public void onCardMovedToOrigin()
      {
      }
      
      // Sends the card's user id as a string and its index as "position", the same index
      // likeReceiver later reads back from the position extra.
      public void onCardClicked(int index)
      {
        HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), UserDetailActivity_.class).putExtra("user_id", String.valueOf(HomeFragment.this.cardAdapter.getItem(index).getId())).putExtra("position", index));
      }
      
      // The code takes the swiped card as topIndex - 1. For example, with 10 cards, swiping the
      // card at index 9 gives topIndex 10, equal to the count, so another page is requested and
      // the like goes to item 9. A left swipe posts nothing.
      public void onCardSwiped(SwipeDirection direction)
      {
        // No card is left on the stack. If loadMoreIfNeeded starts no fetch, the empty-state
        // layout replaces the content.
        if (HomeFragment.this.cardStackView.getTopIndex() == HomeFragment.this.cardAdapter.getCount()) {
          if (!HomeFragment.this.loadMoreIfNeeded())
          {
            HomeFragment.this.emptyStateLayout.setVisibility(View.VISIBLE);
            HomeFragment.this.contentLayout.setVisibility(View.GONE);
          }
        }
        if (direction == SwipeDirection.Top) {
          HomeFragment.this.sendLike(2, HomeFragment.this.cardAdapter.getItem(HomeFragment.this.cardStackView.getTopIndex() - 1).getId().intValue());
        } else if (direction == SwipeDirection.Right) {
          HomeFragment.this.sendLike(1, HomeFragment.this.cardAdapter.getItem(HomeFragment.this.cardStackView.getTopIndex() - 1).getId().intValue());
        }
      }
    });
  }
  
  /**
   * Hides the stack behind the progress bar and runs refreshCards 1000 ms later on a Handler of
   * the current thread's looper.
   */
  private void startLoading()
  {
    this.cardStackView.setVisibility(View.INVISIBLE);
    this.progressBar.setVisibility(View.VISIBLE);
    new Handler().postDelayed(() -> refreshCards(), 1000L);
  }
  
  /**
   * Returns true when it starts a fetch of the next page. It fetches only while userList holds at
   * least skipOffset users. For example, skipOffset 20 with 20 users fetches skip 20; skipOffset
   * 30 with 20 users returns false and the caller shows the empty state.
   */
  private boolean loadMoreIfNeeded()
  {
    if (this.userList.size() >= this.skipOffset)
    {
      this.progressBar.setVisibility(View.VISIBLE);
      this.cardStackView.setPaginationReserved();
      fetchCards(this.skipOffset);
      return true;
    }
    return false;
  }
  
  /**
   * Checks for the view because it runs after the one-second delay, when onDestroyView may already
   * have nulled cardStackView.
   */
  private void refreshCards()
  {
    if (this.cardStackView != null)
    {
      fetchCards(0);
    }
  }
  
  /**
   * likeType is 1 for a right swipe and 2 for an up swipe. With no network the like is dropped
   * silently, and the card stays swiped.
   */
  private void sendLike(final int likeType, int toUserId)
  {
    if (!AppUtils.isNetworkAvailable(getContext())) {
      return;
    }
    HashMap<String, Object> userData = new HashMap();
    userData.put("like_type", Integer.valueOf(likeType));
    userData.put("fk_from_user_id", Integer.valueOf(userId));
    userData.put("fk_to_user_id", Integer.valueOf(toUserId));
    
    Call<CommanResponse> call = ApiFactory.getSwypeApi().likeUser(this.userToken, userData);
    call.enqueue(new Callback<CommanResponse>()
    {
      public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response)
      {
        // Once the page is hidden, neither the refusal handling nor the like counter runs.
        if (!HomeFragment.this.userVisible) {
          return;
        }
        if ((response.body() == null) || (response.body().getStatus() != 200) || (!HomeFragment.this.userVisible))
        {
          // Reached on a null body or a status other than 200. The refusal is parsed as
          // CommanResponse only if it contains "message".
          String json = AppUtils.readError(response);
          if (json.contains("message"))
          {
            CommanResponse errorResponse = new Gson().fromJson(json, CommanResponse.class);
            if ((HomeFragment.this.cardStackView != null) && (errorResponse.isAuthorized()))
            {
              // While the stack exists, an authorized refusal is shown as out of likes (type 1) or
              // out of super likes (otherwise). Any other logs out when unauthorized and is
              // shown as an alert.
              HomeFragment.this.cardStackView.reverse();
              // likeType 1 selects the out-of-likes dialog; type 2 gets the super-like dialog.
              if (likeType == 1) {
                HomeFragment.this.showOutOfLikesDialog(errorResponse);
              } else {
                HomeFragment.this.showOutOfSuperLikesDialog(errorResponse);
              }
              return;
            }
            HomeFragment.this.logoutIfUnauthorized(errorResponse);
            AppUtils.showAlert(HomeFragment.this.getActivity(), errorResponse.getMessage());
          }
          else
          {
            AppUtils.showAlert(HomeFragment.this.getActivity(), HomeFragment.this.getString(R.string.error_while_requesting));
          }
        }
        else if (likeType == 1)
        {
          // After a successful normal like, the stored "likes" count goes up by one and is reset
          // to 0 when it reaches 5 while the activity is not finishing. For example, a stored 4
          // becomes 5 and is saved as 0. fetchCards also writes this key.
          int likes = PreferencesHelper.getPreference(HomeFragment.this.getContext(), "likes", Integer.class, Integer.valueOf(0)).intValue();
          likes++;
          if ((!HomeFragment.this.getActivity().isFinishing()) && (likes == 5)) {
            likes = 0;
          }
          PreferencesHelper.putValue(HomeFragment.this.getContext(), "likes", Integer.valueOf(likes));
        }
      }
      
      // A transport failure is only logged; the card stays swiped and nothing is retried.
      public void onFailure(Call<CommanResponse> call, Throwable t)
      {
        DebugLog.logInfo("onFailure: " + t.getMessage());
      }
    });
  }
  
  /**
   * skip is the paging offset: 0 restarts the list, and any other value appends to the current
   * adapter.
   */
  private void fetchCards(final int skip)
  {
    // Without network, only the progress bar is hidden; the current stack and empty state stay as
    // they are.
    if (!AppUtils.checkNetwork(getContext(), true))
    {
      this.progressBar.setVisibility(View.GONE);
      return;
    }
    HashMap<String, Object> userData = new HashMap();
    // Reads user_id and user_token from preferences, with "" as the default for each.
    userData.put("user_id", PreferencesHelper.getPreference(getContext(), "user_id", String.class, ""));
    userData.put("skip", Integer.valueOf(skip));
    
    String token = PreferencesHelper.getPreference(getContext(), "user_token", String.class, "");
    Call<ResponseModel<List<HomeUserModel>>> call = ApiFactory.getSwypeApi().getHomeUsers(token, userData);
    call.enqueue(new Callback<ResponseModel<List<HomeUserModel>>>()
    {
      // Four outcomes: non-empty data fills the stack; an empty list or null data shows the empty
      // state; a body whose data is non-empty while ignoreButton is null (views destroyed) only
      // saves the like, super like and message counts; a null body is handled as an error.
      public void onResponse(Call<ResponseModel<List<HomeUserModel>>> call, Response<ResponseModel<List<HomeUserModel>>> response)
      {
        if (!HomeFragment.this.userVisible) {
          return;
        }
        if ((response.body() != null) && (response.body().getData() != null) && (response.body().getData().size() > 0) && (HomeFragment.this.userVisible) && (HomeFragment.this.ignoreButton != null))
        {
          HomeFragment.this.ignoreButton.setEnabled(true);
          HomeFragment.this.likeButton.setEnabled(true);
          HomeFragment.this.superLikeButton.setEnabled(true);
          
          HomeFragment.this.emptyStateLayout.setVisibility(View.GONE);
          HomeFragment.this.contentLayout.setVisibility(View.VISIBLE);
          
          // Page 0 clears userList first and starts a new adapter; later pages are added to the
          // same adapter, so the stack goes on after the cards already swiped.
          HomeFragment.this.skipOffset = response.body().getSkip();
          // A new adapter is built only for page 0, using the image base URL from the response, so
          // later pages keep the cards already swiped.
          if (skip == 0) HomeFragment.this.cardAdapter = new CardAdapter(HomeFragment.this.getContext(), response.body().getImageUrl());
          if (skip == 0) {
            HomeFragment.this.userList.clear();
          }
          HomeFragment.this.userList.addAll(response.body().getData());
          // Shuffles after userList has copied the page, so only the adapter's order is random.
          Collections.shuffle(response.body().getData());
          HomeFragment.this.cardAdapter.addAll(response.body().getData());
          
          // Setting the adapter only on page 0 resets the stack to its first card; later pages
          // change the existing adapter in place.
          if (skip == 0) HomeFragment.this.cardStackView.setAdapter(HomeFragment.this.cardAdapter);
          ((HomeActivity)HomeFragment.this.getActivity()).onResult(response.body().getAvailableLike(), response.body().getAvailableSuperlike(), response.body().getAvailableMessage());
          
          HomeFragment.this.cardStackView.setVisibility(View.VISIBLE);
          HomeFragment.this.progressBar.setVisibility(View.GONE);
        }
        else if (((response.body() != null) && (response.body().getData() != null) && (response.body().getData().size() <= 0) && (HomeFragment.this.userVisible)) || ((response.body() != null) && (response.body().getData() == null)))
        {
          // The progress bar stays visible here; the whole content layout is hidden instead.
          HomeFragment.this.emptyStateLayout.setVisibility(View.VISIBLE);
          HomeFragment.this.contentLayout.setVisibility(View.GONE);
        }
        else if (response.body() != null)
        {
          // Because the early return has already handled userVisible false, this branch needs
          // non-empty data with ignoreButton null, so the counts reach preferences rather than the
          // activity.
          PreferencesHelper.putValue(HomeFragment.this.getContext(), "likes", Integer.valueOf(response.body().getAvailableLike()));
          PreferencesHelper.putValue(HomeFragment.this.getContext(), "superlikes", Integer.valueOf(response.body().getAvailableSuperlike()));
          PreferencesHelper.putValue(HomeFragment.this.getContext(), "messages", Integer.valueOf(response.body().getAvailableMessage()));
        }
        else if (HomeFragment.this.userVisible)
        {
          if (HomeFragment.this.progressBar != null) {
            HomeFragment.this.progressBar.setVisibility(View.GONE);
          }
          // Only a null body gets here, so the error body is parsed; it goes through
          // CommanResponse only when it contains "message".
          String json = AppUtils.readStream(response.errorBody().byteStream());
          if (json.contains("message"))
          {
            CommanResponse errorResponse = new Gson().fromJson(json, CommanResponse.class);
            HomeFragment.this.logoutIfUnauthorized(errorResponse);
            AppUtils.showAlert(HomeFragment.this.getActivity(), errorResponse.getMessage());
          }
          else
          {
            AppUtils.showAlert(HomeFragment.this.getActivity(), HomeFragment.this.getString(R.string.error_while_requesting));
          }
        }
      }
      
      // Returns early once the fragment is detached, because getString and getActivity would fail
      // without a host.
      public void onFailure(Call<ResponseModel<List<HomeUserModel>>> call, Throwable t)
      {
        DebugLog.logInfo("onFailure: " + t.getMessage());
        if (!HomeFragment.this.isAdded()) {
          return;
        }
        if (HomeFragment.this.progressBar != null) {
          HomeFragment.this.progressBar.setVisibility(View.GONE);
        }
        AppUtils.showAlert(HomeFragment.this.getActivity(), HomeFragment.this.getString(R.string.error_while_requesting));
      }
    });
  }
  
  /**
   * The card tilts to 3 degrees over 200 ms while, after a 100 ms delay, it moves 2000 px up in
   * 500 ms. The overlay fades to 0.5 alpha in 200 ms, and the library then reports a Top swipe,
   * which sends a super like.
   */
  void animateSwipeTop()
  {
    if (this.cardStackView == null) {
      return;
    }
    CardContainerView view = this.cardStackView.getTopView();
    ViewGroup overlayView = this.cardStackView.getTopView().getOverlayContainer();
    ObjectAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("rotation", new float[] { 3.0F }) });
    rotation.setDuration(200L);
    // The 0 to 0 range keeps the card on a straight vertical path.
    ObjectAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationX", new float[] { 0.0F, 0.0F }) });
    ObjectAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationY", new float[] { 0.0F, -2000.0F }) });
    
    translationX.setStartDelay(100L);
    translationY.setStartDelay(100L);
    translationX.setDuration(500L);
    translationY.setDuration(500L);
    
    AnimatorSet translate = new AnimatorSet();
    translate.playTogether(new Animator[] { rotation, translationX, translationY });
    
    ObjectAnimator alphaOverlay = ObjectAnimator.ofFloat(overlayView, "alpha", new float[] { 0.0F, 0.5F });
    alphaOverlay.setDuration(200L);
    AnimatorSet alphaOverlayAnim = new AnimatorSet();
    alphaOverlayAnim.playTogether(new Animator[] { alphaOverlay });
    
    this.cardStackView.swipe(SwipeDirection.Top, translate, alphaOverlayAnim);
  }
  
  /**
   * The card tilts to 10 degrees and, after 100 ms, moves 2000 px right and 500 px down in 500 ms.
   * The overlay fades in fully, and the Right swipe that follows sends a normal like.
   */
  void animateSwipeRight()
  {
    if (this.cardStackView == null) {
      return;
    }
    CardContainerView view = this.cardStackView.getTopView();
    ViewGroup overlayView = this.cardStackView.getTopView().getOverlayContainer();
    ObjectAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("rotation", new float[] { 10.0F }) });
    rotation.setDuration(200L);
    
    ObjectAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationX", new float[] { 0.0F, 2000.0F }) });
    
    ObjectAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationY", new float[] { 0.0F, 500.0F }) });
    
    translationX.setStartDelay(100L);
    translationY.setStartDelay(100L);
    translationX.setDuration(500L);
    translationY.setDuration(500L);
    
    AnimatorSet translate = new AnimatorSet();
    translate.playTogether(new Animator[] { rotation, translationX, translationY });
    
    ObjectAnimator alphaOverlay = ObjectAnimator.ofFloat(overlayView, "alpha", new float[] { 0.0F, 1.0F });
    alphaOverlay.setDuration(200L);
    AnimatorSet alphaOverlayAnim = new AnimatorSet();
    alphaOverlayAnim.playTogether(new Animator[] { alphaOverlay });
    
    this.cardStackView.swipe(SwipeDirection.Right, translate, alphaOverlayAnim);
  }
  
  /**
   * The card tilts to -10 degrees and leaves 2000 px to the left and 500 px down. The button is
   * disabled only until swipe() returns, not until the animation ends.
   */
  void animateSwipeLeft()
  {
    if (this.cardStackView == null) {
      return;
    }
    this.ignoreButton.setEnabled(false);
    CardContainerView view = this.cardStackView.getTopView();
    ViewGroup overlayView = this.cardStackView.getTopView().getOverlayContainer();
    ObjectAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("rotation", new float[] { -10.0F }) });
    rotation.setDuration(200L);
    
    ObjectAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationX", new float[] { 0.0F, -2000.0F }) });
    
    ObjectAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("translationY", new float[] { 0.0F, 500.0F }) });
    
    translationX.setStartDelay(100L);
    translationY.setStartDelay(100L);
    translationX.setDuration(500L);
    translationY.setDuration(500L);
    
    AnimatorSet translate = new AnimatorSet();
    translate.playTogether(new Animator[] { rotation, translationX, translationY });
    
    ObjectAnimator alphaOverlay = ObjectAnimator.ofFloat(overlayView, "alpha", new float[] { 0.0F, 1.0F });
    alphaOverlay.setDuration(200L);
    AnimatorSet alphaOverlayAnim = new AnimatorSet();
    alphaOverlayAnim.playTogether(new Animator[] { alphaOverlay });
    
    this.cardStackView.swipe(SwipeDirection.Left, translate, alphaOverlayAnim);
    this.ignoreButton.setEnabled(true);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // Unregisters here, not in onStop, so a like sent from the detail screen still reaches the
    // receiver while this fragment is stopped behind it.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.likeReceiver);
  }
  
  public void onStart()
  {
    super.onStart();
    this.started = true;
    // onStart itself does not load cards; only setUserVisibleHint or showCardsIfVisible do.
    registerLikeReceiver();
  }
  
  public void onStop()
  {
    super.onStop();
    this.started = false;
  }
  
  /**
   * Each time the page turns visible while started, showCards runs again and reloads from page 0.
   */
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    this.userVisible = isVisibleToUser;
    if ((this.userVisible) && (this.started)) {
      showCards();
    }
  }
}
