/*
 * Shows the user's chat dialogs as a paged list, fetched ten at a time through the QuickBlox chat
 * API, with search filtering and in-place updates for incoming messages. A refresh starts only
 * once the fragment is both started and visible to the user. It resets paging, reinstalls the
 * scroll listener and loads the first page, whose answer replaces the lists and builds a new
 * adapter. Scrolling to the last row requests the next page, which is appended to the same lists.
 * allDialogs holds every dialog fetched and is compared with the server total, while dialogs holds
 * only dialogs that have a message and backs the adapter.
 */
package com.solnelio.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.ChatPerformerFactory;
import com.solnelio.HomeActivity;
import com.solnelio.Home.UserDetailActivity_;
import com.solnelio.R;
import com.solnelio.common.BaseDialogFragment;
import com.solnelio.fcm.NotificationHelper;
import com.solnelio.models.home.UserCustomDataModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;

import java.util.ArrayList;

public class DialogListFragment extends BaseDialogFragment implements ChatDialogAdapter.CountListener {

    RecyclerView recyclerView;

    TextView emptyView;

    /**
     * started and userVisible together gate refresh: whichever of onStart or setUserVisibleHint
     * sets the second of them triggers it.
     */
    private boolean started;
    private boolean userVisible;

    private ChatDialogAdapter adapter;
    /**
     * Rows shown by the adapter; each new adapter is handed this same list object, so clearing or
     * adding here changes what it shows.
     */
    private ArrayList<QBChatDialog> dialogs;
    /**
     * Every dialog fetched since the last refresh, including those dropped from dialogs; its size
     * against totalEntries decides whether more pages remain.
     */
    private ArrayList<QBChatDialog> allDialogs;
    /**
     * True when the next answer should replace the lists and build a new adapter, false when it
     * appends to the current one.
     */
    private boolean refreshing;
    /**
     * Cleared when a page is requested and set again on its answer, so scrolling cannot fire a
     * second request while one is pending.
     */
    private boolean canLoadMore;
    /**
     * Server-side dialog count from the last answer; while it is 0 no further page is requested.
     */
    private int totalEntries;
    /**
     * Offset of the page being requested, moved in steps of 10 to match the page limit.
     */
    private int skip;

    public DialogListFragment() {
        dialogs = new ArrayList<>();
        allDialogs = new ArrayList<>();
        refreshing = true;
        canLoadMore = false;
        totalEntries = 0;
        skip = 0;
    }

    /**
     * Requests one page at the current skip and handles the answer asynchronously; callers set
     * skip and refreshing before calling.
     */
    private void loadDialogs() {
        showProgressDialog(getContext());
        com.quickblox.core.request.QBRequestGetBuilder requestBuilder = new com.quickblox.core.request.QBRequestGetBuilder();
        requestBuilder.setSkip(skip);
        requestBuilder.setLimit(10);
        ChatPerformerFactory.getChatDialogs(null, requestBuilder).performAsync(new com.quickblox.core.QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onError(com.quickblox.core.exception.QBResponseException error) {
                hideProgressDialog();
                DebugLog.logInfo("onError: " + error.getLocalizedMessage());
                // The failed page can be asked for again by scrolling.
                if (!refreshing) skip -= 10;
                canLoadMore = true;
            }

            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {
                // Responses arriving while the fragment is hidden or its view is gone are dropped.
                if (!getUserVisibleHint() || getView() == null) {
                    hideProgressDialog();
                    return;
                }

                hideProgressDialog();

                // The callback parameter dialogs shadows the field, so the field lists are reached
                // through DialogListFragment.this.
                if (refreshing) {
                    DialogListFragment.this.dialogs.clear();
                    DialogListFragment.this.allDialogs.clear();
                }

                totalEntries = bundle.getInt("total_entries");
                canLoadMore = true;

                if (dialogs.size() > 0) {
                    DialogListFragment.this.dialogs.addAll(dialogs);
                    DialogListFragment.this.allDialogs.addAll(dialogs);
                }

                // Dialogs without any message are not listed
                for (int i = 0; i < dialogs.size(); i++) {
                    if (dialogs.get(i).getLastMessageUserId() == null) {
                        DialogListFragment.this.dialogs.remove(dialogs.get(i));
                    }
                }

                if (DialogListFragment.this.dialogs.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Each refresh binds a new adapter to the same dialogs list, with row and user tap
                // callbacks and this fragment as count listener.
                if (refreshing) {
                    adapter = new ChatDialogAdapter(getActivity(), DialogListFragment.this.dialogs,
                            (dialog, user) -> openChatDetail(dialog, user),
                            (dialog, user) -> openUserDetail(dialog, user),
                            DialogListFragment.this
                    );
                    recyclerView.setAdapter(adapter);

                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * user may be null; the user_id extra is then null and only qb_id, taken from the recipient
     * id, identifies the person.
     */
    private void openUserDetail(QBChatDialog dialog, UserCustomDataModel user) {
        startActivity(new Intent(getActivity(), UserDetailActivity_.class)
                .putExtra("qb_id", String.valueOf(dialog.getRecipientId()))
                .putExtra("user_id", user != null ? String.valueOf(user.getUserId()) : null)
        );
    }

    /**
     * Passes the dialog itself plus display extras; image and user id are null when no user is
     * given.
     */
    private void openChatDetail(QBChatDialog dialog, UserCustomDataModel user) {
        startActivity(new Intent(getActivity(), ChatDetailActivity_.class)
                .putExtra("qb_chat_dialog", dialog)
                .putExtra("qb_id", String.valueOf(dialog.getRecipientId()))
                .putExtra("user_name", dialog.getName())
                .putExtra("user_image", user != null ? user.getImageName() : null)
                .putExtra("user_id", user != null ? String.valueOf(user.getUserId()) : null)
        );
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // setupList runs on every refresh; clearing first keeps listeners from stacking, each of
        // which would request the next page.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Load the next page once the last item is reached while scrolling down
                if (dy > 0 &&
                        lastVisibleItemPosition == dialogs.size() - 1 &&
                        allDialogs.size() < totalEntries && canLoadMore) {

                    skip += 10;
                    // Marks the answer as an append and blocks further requests until it arrives.
                    refreshing = false;
                    canLoadMore = false;
                    loadDialogs();
                }
            }
        });
    }

    private void refresh() {
        skip = 0;
        refreshing = true;

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMessageHeader();
        }

        // The options menu is enabled on each refresh, so the search item appears while the list
        // is shown.
        setHasOptionsMenu(true);
        setupList();
        loadDialogs();
    }

    @Override
    public void onCountChanged(int itemCount) {
        if (itemCount > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates one row from a new-message broadcast: cancels its notification, sets last text and
     * time, adds one to the unread count and redraws only that row. If no shown dialog has the id
     * nothing changes; a missing timestamp becomes 0.
     */
    public void onNewMessage(Context context, Intent intent) {
        String dialogId = intent.getStringExtra("dialog_id");
        String message = intent.getStringExtra("chat_new_message");
        long dateSent = intent.getLongExtra("message_timestamp", 0);

        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).getDialogId().equals(dialogId)) {

                NotificationHelper.cancelNotification(getContext(), dialogs.get(i).getRecipientId());

                dialogs.get(i).setLastMessage(message);
                dialogs.get(i).setLastMessageDateSent(dateSent);
                int oldUnreadCount = dialogs.get(i).getUnreadMessageCount();
                dialogs.get(i).setUnreadMessageCount(oldUnreadCount + 1);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The listener is attached on every prepare; each text change filters, submit also hides
        // the keyboard, and before the first page builds an adapter queries are ignored.
        final MenuItem item = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AppUtils.hideKeyboard(getActivity());
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (userVisible) {
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (userVisible && started) {
            refresh();
        }
    }

    /**
     * Called once views are bound; unlike onStart and setUserVisibleHint it checks only the
     * visibility hint.
     */
    void refreshIfVisible() {
        if (getUserVisibleHint()) {
            refresh();
        }
    }
}
