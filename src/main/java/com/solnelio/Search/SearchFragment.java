/*
 * Shows user search results in a two-column grid that pages through the server as the user
 * scrolls, plus a horizontal strip of online users supplied by the hosting HomeActivity. Loading
 * starts only once the fragment is both started and visible. At that point reloadData resets
 * paging, rebuilds both recyclers and calls loadUsers. loadUsers sends the search text and stored
 * filter preferences. Its callback replaces or appends to the shared users list depending on
 * isRefresh, and updates skip, canLoadMore and isLastPage for the scroll listener. Like and
 * super-like taps go through sendLike, which marks the model so its grid row redraws as liked.
 */
package com.solnelio.Search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.HomeActivity;
import com.solnelio.Home.UserDetailActivity_;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseDialogFragment;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.auth.AuthenticationModel;
import com.solnelio.models.search.QbModel;
import com.solnelio.models.search.SearchPojo;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>SearchFragment</h1>
 * <p/>
 * This class purpose is to provide User(s) Search Results <br>
 * It holds RecyclerView of Users whose user credentials match with search query
 */
public class SearchFragment extends BaseDialogFragment {

    /**
     * Horizontal strip of online users; it is shown or hidden according to whether qbUsers has
     * entries.
     */
    RecyclerView usersRecycler;

    /**
     * Two-column grid of search results backed by users; its scroll listener starts loading the
     * next page.
     */
    RecyclerView filterUsersRecycler;

    /**
     * Its trimmed text is sent as the name filter in each search request, including
     * scroll-triggered pages.
     */
    EditText searchEditText;

    /**
     * Made visible only when a refresh search returns an empty list, and hidden again by a
     * non-empty page or a reload.
     */
    FrameLayout noUserFoundLayout;

    /**
     * Paging guard: a scroll-triggered load clears it, and only a non-empty page sets it true
     * again, so scrolling starts at most one request at a time.
     */
    private boolean canLoadMore = false;
    /**
     * Set once a page comes back with fewer than 10 users. reloadData and onSearchAction clear it.
     */
    private boolean isLastPage = false;

    private SearchUsersAdapter usersAdapter;
    private ProfileListAdapter searchAdapter;

    /**
     * The same list instance the grid adapter reads, so it is mutated in place and never replaced.
     */
    private List<AuthenticationModel> users = new ArrayList<>();
    /**
     * Online users filled from HomeActivity or setQbUsers; this same list instance is handed to
     * ProfileListAdapter.
     */
    private List<QbModel> qbUsers = new ArrayList<>();
    private List<QbModel> pendingQbUsers = new ArrayList<>();
    /**
     * When true, the next loadUsers asks for skip 0 and its reply replaces users; when false, it
     * sends the stored skip and the reply is appended.
     */
    private boolean isRefresh = true;
    /**
     * Offset for the next page, copied from the server reply rather than counted locally.
     */
    private int skip = 0;

    /**
     * Together with isStarted, gates reloadData: it runs from whichever of onStart or
     * setUserVisibleHint makes both true.
     */
    private boolean isVisibleToUser;
    private boolean isStarted;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // init only if we've been set visible
        if (isVisibleToUser) {
            reloadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (this.isVisibleToUser && isStarted) {
            reloadData();
        }
    }

    /**
     * Called by the generated subclass once views are bound; it reads the framework's own visible
     * hint.
     */
    void refreshIfVisible() {
        if (getUserVisibleHint() && isStarted) {
            reloadData();
        }
    }

    /**
     * Full reset: skip goes to 0 and the grid list is emptied, the toolbar and search field are
     * rewired, both adapters are rebuilt, and then the first page is requested. Requires the view
     * fields to be bound.
     */
    private void reloadData() {
        skip = 0;
        isLastPage = false;
        users.clear();
        setupToolbarFilter();
        noUserFoundLayout.setVisibility(View.GONE);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        setupRecyclers();
        updateQbUsers();
        loadUsers();
    }

    /**
     * Requires the host activity to be a HomeActivity. The strip is hidden when there are no
     * online users or when the adapter is not yet built.
     */
    private void updateQbUsers() {
        qbUsers.clear();
        qbUsers.addAll(((HomeActivity) getActivity()).getOnlineUsers());
        if (qbUsers.size() > 0 && searchAdapter != null) {
            usersRecycler.setVisibility(View.VISIBLE);
            searchAdapter.notifyDataSetChanged();
        } else {
            usersRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * The filter button belongs to the activity's toolbar, so its click listener is attached again
     * on each reload.
     */
    private void setupToolbarFilter() {
        ((HomeActivity) getActivity()).showSearchHeader();
        TextView tvRight = getActivity().findViewById(R.id.toolbar).findViewById(R.id.tvRight);
        tvRight.setOnClickListener(v -> openFilter(v));
    }

    void performSearch() {
        onSearchAction();
    }

    /**
     * Starts a new search from offset 0 and clears isLastPage so paging can resume for the new
     * query; canLoadMore is left as it is.
     */
    private void onSearchAction() {
        AppUtils.hideKeyboard(getActivity());
        isRefresh = true;
        isLastPage = false;
        loadUsers();
    }

    private void openFilter(View view) {
        // Request code 547 is matched in onActivityResult.
        startActivityForResult(new Intent(getActivity(), FilterActivity_.class), 547);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchAction();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 547 && resultCode == Activity.RESULT_OK) {

            ((HomeActivity) getActivity()).showSearchHeader();
            // Only marks the next load as a refresh; no search starts here, so new filter values
            // take effect on the next search or reload.
            isRefresh = true;
        }
    }

    private void setupRecyclers() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        usersRecycler.setLayoutManager(mLinearLayoutManager);
        usersRecycler.setItemAnimator(new DefaultItemAnimator());
        // Rebuilt on each reload over the same qbUsers list; a tap opens that user's detail
        // screen.
        searchAdapter = new ProfileListAdapter(getContext(), qbUsers, this::openUserDetail);
        if (pendingQbUsers.size() > 0) {
            searchAdapter.addItems(pendingQbUsers);
        }
        usersRecycler.setAdapter(searchAdapter);

        filterUsersRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        filterUsersRecycler.setItemAnimator(new DefaultItemAnimator());
        // Each reload sets up the recycler again; the previous paging listener goes.
        filterUsersRecycler.clearOnScrollListeners();
        filterUsersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //check for scroll down
                if (dy > 0) {
                    int lastVisiblePosition = ((GridLayoutManager) filterUsersRecycler.getLayoutManager()).findLastVisibleItemPosition();
                    // Pages only when at least skip users are loaded; for example, with skip 20
                    // and 20 users the check passes.
                    if (users.size() >= skip) {
                        // The next page loads only when the last visible position
                        // equals users.size() - 1, e.g. 19 with 20 users loaded.
                        if (lastVisiblePosition == users.size() - 1) {

                            // load data here
                            if (canLoadMore && !isLastPage) {
                                // canLoadMore is cleared before the request so further scroll
                                // events cannot start a second one. isRefresh set to false makes
                                // the request send the stored skip and makes the reply append.
                                isRefresh = false;
                                canLoadMore = false;
                                loadUsers();
                            }
                        }
                    }
                }
            }
        });

        // Built over the users list itself, so appends in loadUsers appear after
        // notifyDataSetChanged.
        usersAdapter = new SearchUsersAdapter(getActivity(), users, this::onItemClick, this::onLikeClick, this::onSuperLikeClick);
        filterUsersRecycler.setAdapter(usersAdapter);
    }

    private void onItemClick(View view, AuthenticationModel model) {
        startActivity(new Intent(getActivity(), UserDetailActivity_.class).putExtra("user_id", model.getId()));
    }

    private void onLikeClick(View view, AuthenticationModel model) {
        sendLike(1, model);
    }

    private void onSuperLikeClick(View view, AuthenticationModel model) {
        sendLike(2, model);
    }

    private void openUserDetail(QbModel user) {
        startActivity(new Intent(getActivity(), UserDetailActivity_.class)
                .putExtra("user_id", String.valueOf(user.getId())));
    }

    /**
     * likeType 1 is a like and 2 a super like, as sent by onLikeClick and onSuperLikeClick.
     * Without a network, nothing is sent and nothing is shown.
     */
    private void sendLike(int likeType, AuthenticationModel user) {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("like_type", likeType);
        params.put("fk_from_user_id", Integer.valueOf(userId));
        params.put("fk_to_user_id", Integer.valueOf(user.getId()));

        ApiFactory.getSwypeApi().likeUser(userToken, params).enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                hideProgressDialog();
                if (response.body() != null && response.body().getStatus() == 200) {
                    // Setting the flag on the shared model makes the row show the liked badge and
                    // disable both buttons when it is rebound.
                    if (likeType == 1) {
                        user.setLiked(true);
                    } else {
                        user.setSuperLiked(true);
                    }
                    //Update Like Status
                    usersAdapter.notifyDataSetChanged();
                } else {
                    String errorResponse = AppUtils.readError(response);
                    // The refusal is parsed as JSON only when it contains "message". An authorized
                    // error is shown as the out-of-likes or out-of-super-likes dialog, depending
                    // on likeType; an unauthorized one logs out.
                    if (errorResponse.contains("message")) {
                        CommanResponse error = new Gson().fromJson(errorResponse, CommanResponse.class);
                        if (error.isAuthorized()) {
                            if (likeType == 1) {
                                showOutOfLikesDialog(error);
                            } else {
                                showOutOfSuperLikesDialog(error);
                            }
                            // Returning here skips the generic alert below for the out-of-likes
                            // case.
                            return;
                        }
                        logoutIfUnauthorized(error);
                        AppUtils.showAlert(getActivity(), error.getMessage());
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                hideProgressDialog();
            }
        });
    }

    private void loadUsers() {
        // When checkNetwork reports no network, neither the request nor the progress dialog
        // starts.
        if (!AppUtils.checkNetwork(getContext(), true)) {
            return;
        }

        showProgressDialog(getContext());

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("name", searchEditText.getText().toString().trim());
        // Filter values come from stored preferences, with defaults of ages 18 to 70, distance 10
        // and show_me Others; numbers are sent as strings.
        params.put("min_age", String.valueOf(PreferencesHelper.getPreference(getContext(), "min_age", Integer.class, 18)));
        params.put("max_age", String.valueOf(PreferencesHelper.getPreference(getContext(), "max_age", Integer.class, 70)));
        params.put("max_distance", String.valueOf(PreferencesHelper.getPreference(getContext(), "max_distance", Integer.class, 10)));
        params.put("show_me", PreferencesHelper.getPreference(getContext(), "show_me", String.class, "Others"));
        params.put("location", PreferencesHelper.getPreference(getContext(), "location", String.class, ""));
        // A stored coordinate of 0.0, which is also the default when none is stored, is sent as an
        // empty string; 12.5 is sent as "12.5".
        params.put("latitude", PreferencesHelper.getPreference(getContext(), "latitude", Double.class, 0.0) == 0.0 ? "" : String.valueOf(PreferencesHelper.getPreference(getContext(), "latitude", Double.class, 0.0)));
        params.put("longitude", PreferencesHelper.getPreference(getContext(), "longitude", Double.class, 0.0) == 0.0 ? "" : String.valueOf(PreferencesHelper.getPreference(getContext(), "longitude", Double.class, 0.0)));
        // A refresh always asks from 0; otherwise the skip returned with the previous page is
        // used.
        params.put("skip", isRefresh ? 0 : skip);
        String userToken = PreferencesHelper.getPreference(getContext(), "user_token", String.class, "");

        ApiFactory.getSwypeApi().searchUsers(userToken, params).enqueue(new Callback<SearchPojo>() {
            @Override
            public void onResponse(Call<SearchPojo> call, Response<SearchPojo> response) {
                hideProgressDialog();
                // An answer that comes after the view is gone, for example on a turn, is dropped.
                if (getView() == null) return;
                if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                    noUserFoundLayout.setVisibility(View.GONE);
                    if (isRefresh) {
                        users.clear();
                    }
                    // A page of fewer than 10 users marks the end, so 7 results stop further
                    // scroll loads, while exactly 10 leaves paging open.
                    if (response.body().getData().size() < 10) {
                        isLastPage = true;
                    }
                    canLoadMore = true;
                    skip = response.body().getSkip();
                    // The image base URL is stored on this page's first item because
                    // SearchUsersAdapter builds every row's image path from users.get(0). On an
                    // appended page, users.get(0) is still the first page's item, so all rows use
                    // the base URL from the first page.
                    response.body().getData().get(0).setImage_url(response.body().getImageUrl());
                    users.addAll(response.body().getData());
                    usersAdapter.notifyDataSetChanged();
                } else if (response.body() != null && response.body().getData() != null && response.body().getData().size() <= 0 && isRefresh) {
                    users.clear();
                    usersAdapter.notifyDataSetChanged();
                    noUserFoundLayout.setVisibility(View.VISIBLE);
                } else if (response.errorBody() != null) {

                    // The error body is parsed as JSON only when it contains "message"; otherwise
                    // a generic error alert is shown.
                    String errorResponse = AppUtils.readStream(response.errorBody().byteStream());
                    if (errorResponse.contains("message")) {
                        CommanResponse error = new Gson().fromJson(errorResponse, CommanResponse.class);
                        logoutIfUnauthorized(error);
                        AppUtils.showAlert(getActivity(), error.getMessage());
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchPojo> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                hideProgressDialog();
                // getString and the alert need an attached fragment, so a failure that arrives
                // after detaching only logs.
                if (!isAdded()) return;
                AppUtils.showAlert(getActivity(), getString(R.string.error_while_requesting));
            }
        });
    }

    /**
     * Replaces the online-user list in place so the adapter built over it sees the change. The
     * views update only when the fragment is visible and they exist; otherwise only the list
     * changes, and updateQbUsers refills it from HomeActivity on the next reload.
     */
    public void setQbUsers(List<QbModel> qbUsers) {
        this.qbUsers.clear();
        this.qbUsers.addAll(qbUsers);
        if (isVisibleToUser && usersRecycler != null && searchAdapter != null) {
            usersRecycler.setVisibility(this.qbUsers.size() > 0 ? View.VISIBLE : View.GONE);
            searchAdapter.notifyDataSetChanged();
        }

    }

}
