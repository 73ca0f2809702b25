/*
 * Shows the user's purchase history in a list and pages through it from the server as the list is
 * scrolled down. The history list is shared by reference with SubscriptionHistoryAdapter, so
 * loadHistory only changes it and notifies the adapter. offset is the skip value sent with each
 * request and is replaced by the skip the server returns. refreshing decides whether a response
 * replaces or extends the list, and canLoadMore lets only one page request run at a time.
 */
package com.solnelio.profile.subscription;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.subscription.SubscriptionHistoryModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionHistoryActivity extends BaseActivity {

    RecyclerView historyList;
    TextView titleView;
    TextView subtitleView;
    TextView emptyView;
    private SubscriptionHistoryAdapter adapter;

    /**
     * Skip value for the next request; 0 loads the first page.
     */
    private int offset = 0;

    /**
     * True only for the first load, so its response clears the list first; the scroll listener
     * sets it false so later pages append.
     */
    private boolean refreshing = true;
    /**
     * Cleared before each scroll-triggered request and set again only when a non-empty page
     * arrives, so an empty page or a failed request stops further paging.
     */
    private boolean canLoadMore = false;

    private ArrayList<SubscriptionHistoryModel> history = new ArrayList<>();

    void initViews() {
        titleView.setText(getString(R.string.subscription_history));
        subtitleView.setVisibility(View.GONE);
        setupRecyclerView();
        loadHistory();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubscriptionHistoryAdapter(this, history);
        historyList.setAdapter(adapter);
        // Load the next page while scrolling down
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: the first page returns 10 items and skip 10, so offset and
                // history.size() are both 10, and the next downward scroll passes both checks and
                // requests skip 10. Scrolls with dy of 0 or below never load.
                if (dy > 0) {
                    if (history.size() >= offset) {
                        if (canLoadMore) {
                            refreshing = false;
                            canLoadMore = false;
                            loadHistory();
                        }
                    }
                }
            }
        });
    }

    private void loadHistory() {
        if (!AppUtils.checkNetwork(this, true)) return;
        showLoading(this);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("user_id", userId);
        requestMap.put("skip", offset);
        ApiFactory.getApi().getSubscriptionHistory(userToken, requestMap).enqueue(new Callback<ResponseModel<List<SubscriptionHistoryModel>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<SubscriptionHistoryModel>>> call, Response<ResponseModel<List<SubscriptionHistoryModel>>> response) {
                dismissProgress();
                if (response.body() != null) {
                    if (response.body().getData() != null) {
                        if (response.body().getData()
                                .size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            // Only the initial load clears; scroll loads append after the rows
                            // already shown.
                            if (refreshing) {
                                history.clear();
                            }
                            canLoadMore = true;
                            offset = response.body().getSkip();
                            history.addAll(response.body()
                                    .getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page keeps the existing rows and shows the empty view only
                            // when nothing was loaded at all; canLoadMore stays false, so paging
                            // ends here.
                            emptyView.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (response.errorBody() != null) {
                        String errorStr = AppUtils.readStream(response.errorBody().byteStream());
                        // A body containing the text message is parsed and its message shown, and
                        // the return skips the generic alert that covers every other error.
                        if (errorStr.contains("message")) {
                            Gson gson = new Gson();
                            CommanResponse commanResponse = gson.fromJson(errorStr, CommanResponse.class);
                            onCommanResponse(commanResponse);
                            AppUtils.showAlert(SubscriptionHistoryActivity.this, commanResponse.getMessage());
                            return;
                        }
                    }
                    AppUtils.showAlert(SubscriptionHistoryActivity.this, getString(R.string.error_while_requesting));
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<SubscriptionHistoryModel>>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(SubscriptionHistoryActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }
}
