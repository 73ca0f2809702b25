/*
 * Shows the logged-in user's connections in a paged list and turns the adapter's clicks into
 * server calls: loading pages, checking the message allowance before some chats, and unmatching
 * with a chosen reason, followed by deleting that user's QuickBlox chat dialog. Every path that
 * changes the rows works on the shared connections list and then notifies the adapter: page loads,
 * the scroll listener, the local unmatch broadcast and a confirmed unmatch. State kept across
 * calls is the page offset, the refresh and loading flags, the image base URL from the last load
 * and the pending unmatch reason. userId, userToken, the progress helpers and onCommanResponse are
 * inherited, and each network call shows progress and dismisses it in every callback.
 */
package com.solnelio.profile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.ChatPerformerFactory;
import com.solnelio.Home.UserDetailActivity_;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.chat.ChatDetailActivity_;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.profile.MyConnectionModel;
import com.solnelio.profile.subscription.ManageSubsriptionActivity_;
import com.solnelio.profile.subscription.SubscriptionActivity;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Activity that lists the user's connections and handles the adapter's row, chat and unmatch
 * clicks. Rows with match side 1 behave differently: tapping the row does nothing, and chat needs
 * a server check of available messages first.
 */
@EActivity(R.layout.activity_myconnection)
public class MyConnectionActivity extends BaseActivity implements ConnectionsAdapter.OnChatClickListener, ConnectionsAdapter.OnConnectionClickListener, ConnectionsAdapter.OnUnmatchClickListener
{

    @ViewById(R.id.tvTitle)
    TextView titleView;

    /**
     * Bound to the header's tvNext; initViews hides it on this screen.
     */
    @ViewById(R.id.tvNext)
    TextView subtitleView;

    /**
     * Shown when a refresh returns no rows or the last row is unmatched; hidden when a load
     * returns rows.
     */
    @ViewById(R.id.flNoDataFound)
    FrameLayout emptyView;

    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * The adapter holds this same list instance, so every add or remove here changes what it
     * shows. Notify the adapter after each change.
     */
    private ArrayList<MyConnectionModel> connections = new ArrayList<>();
    /**
     * Created in setupRecyclerView with this activity as its chat, row and unmatch listener; it is
     * handed the image base URL after each load.
     */
    private ConnectionsAdapter adapter;
    /**
     * Sent as the "skip" parameter with every connections request.
     */
    private int pageOffset = 0;
    /**
     * While true, a successful load replaces the list. A scroll-triggered load sets it false
     * first, so that page and all later ones are appended.
     */
    private boolean refreshing = true;
    /**
     * True while a connections request is out, so that scroll events start no second one.
     */
    private boolean loading = false;
    /**
     * Taken from the last successful load and used as the prefix of the "user_image" extra. It is
     * null until a load succeeds.
     */
    private String imageBaseUrl = null;

    /**
     * Set by the unmatch dialog to the localized text of the chosen row, and sent as the "reason".
     * Each dialog starts with none, so a choice made in an earlier dialog is not sent.
     */
    String unmatchReason = null;

    /**
     * The adapter must exist before loadConnections runs, because the response callback notifies
     * it.
     */
    @AfterViews
    void initViews()
    {
        requireLogin();
        titleView.setText(getString(R.string.my_connection));
        // This screen has no header action, so tvNext is hidden.
        subtitleView.setVisibility(View.GONE);
        setupRecyclerView();
        // The receiver added here is the one onDestroy removes, so unmatch broadcasts reach the
        // list for the whole life of the screen.
        registerUnmatchReceiver();
        // First load: refreshing starts true and pageOffset 0, so it asks for skip 0 and replaces
        // the empty list.
        loadConnections();
    }

    @Override
    protected void onDestroy()
    {
        // Paired with registerUnmatchReceiver. Without this, LocalBroadcastManager keeps a
        // reference to the finished activity and keeps delivering to it.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unmatchReceiver);
    }

    private void setupRecyclerView()
    {
        // Vertical and not reversed, so the last item is at the bottom, which the scroll check
        // below relies on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Gets the connections list itself rather than a copy, and this activity for all three
        // listener roles.
        adapter = new ConnectionsAdapter(this, connections, this, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // The cast is sound because this method installed a LinearLayoutManager above.
                LinearLayoutManager layoutmanager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The check below wants a downward scroll, no request out, the last row visible
                // and at least pageOffset rows held. Example: with 10 rows and pageOffset 10 from
                // the last response, seeing position 9 passes as 9 == 10 - 1 and 10 >= 10; if
                // pageOffset were 20, 10 >= 20 fails and no more pages load.
                int lastVisibleItemPos = layoutmanager.findLastVisibleItemPosition();

                // Load more once the list is scrolled down to its last item
                if (dy > 0 && !loading && lastVisibleItemPos == connections.size() - 1 && connections.size() >= pageOffset)
                {
                    // Later loads append rather than replace, because this flag is not set back to
                    // true here.
                    refreshing = false;
                    // Sends the current pageOffset as skip; once the request starts, loading
                    // blocks further scroll events until it ends.
                    loadConnections();
                }
            }
        });
    }

    @Override
    public void onConnectionClick(MyConnectionModel model)
    {
        // Rows with match side 1 do not open the user detail screen.
        if (model.getMatchSide() == 1) return;
        // The int id goes as a string extra under user_id.
        startActivity(new Intent(this, UserDetailActivity_.class).putExtra("user_id", String.valueOf(model.getUserId())));
    }

    @Override
    public void onUnmatchClick(MyConnectionModel model, int position)
    {
        // The QuickBlox id is parsed here, before the dialog opens; the adapter position at tap
        // time is kept for the removal after a confirmed unmatch.
        showUnmatchDialog(model.getUserId(), position, Integer.valueOf(model.getQuickbloxId()));

    }

    /**
     * Shows the reason picker. Each row stores its reason, highlights itself with the gray box and
     * resets the other four rows to the default card. The unmatch only goes ahead once a reason is
     * stored.
     */
    private void showUnmatchDialog(Integer unmatchUser, int position, int qbid)
    {
        unmatchReason = null;
        final Dialog dialog = new Dialog(MyConnectionActivity.this);
        // Must precede setContentView, because Android refuses window features once content has
        // been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reason_unmatch);
        // Fails fast if the dialog has no window, since the next lines use getWindow() directly.
        // The window fills the screen with a transparent background, so only the layout's own
        // content shows.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Row views are looked up in the dialog's own layout, not the activity's.
        LinearLayout llNoreason = dialog.findViewById(R.id.llNoReason);
        LinearLayout llBad = dialog.findViewById(R.id.llBad);
        LinearLayout llFake = dialog.findViewById(R.id.llFake);
        LinearLayout llPhoto = dialog.findViewById(R.id.llPhoto);
        LinearLayout llOther = dialog.findViewById(R.id.llOther);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);

        // Closing makes no server call and leaves the list as it is.
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // The five row listeners differ only in which string they store and which row gets
        // dialog_gray_box; tapping a chosen row again repeats the same assignments, so the choice
        // cannot be cleared.
        llNoreason.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unmatchReason = getString(R.string.no_reason);
                llNoreason.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.dialog_gray_box));
                llBad.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));

            }
        });
        llBad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unmatchReason = getString(R.string.bad_behaviour);
                llNoreason.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.dialog_gray_box));
                llFake.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));

            }
        });
        llFake.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                unmatchReason = getString(R.string.fake_profile);
                llNoreason.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.dialog_gray_box));
                llPhoto.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
            }
        });
        llPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unmatchReason = getString(R.string.inappropriate_photos);
                llNoreason.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.dialog_gray_box));
                llOther.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
            }
        });
        llOther.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                unmatchReason = getString(R.string.other);
                llNoreason.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llBad.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llFake.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llPhoto.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.card_default));
                llOther.setBackground(ContextCompat.getDrawable(MyConnectionActivity.this, R.drawable.dialog_gray_box));
            }
        });
        TextView tvunmatch = dialog.findViewById(R.id.tvUnmatch);

        tvunmatch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no reason chosen the tap is ignored and the dialog stays open. The position
                // and qbid captured when the dialog opened are passed on.
                if (!TextUtils.isEmpty(unmatchReason))
                {
                    dialog.dismiss();
                    // unmatchUser reads unmatchReason from the field when it builds the request,
                    // so the text stored by the last row tap is what gets sent.
                    unmatchUser(unmatchUser, position, qbid);
                }
            }
        });
        // show() returns at once; everything after happens in the listeners above.
        dialog.show();
    }

    @Override
    public void onChatClick(MyConnectionModel model, int position)
    {
        // Side-1 rows go through requestChat, which checks the message allowance. Other rows open
        // the chat at once with the same extras requestChat uses.
        if (model.getMatchSide() == 1)
        {
            requestChat(model);
        } else
        {
            // The image extra joins three parts with slashes: base X, user 42 and file a.jpg give
            // X/42/a.jpg.
            startActivity(new Intent(this, ChatDetailActivity_.class)
                    .putExtra("user_id", String.valueOf(model.getUserId()))
                    .putExtra("qb_id", model.getQuickbloxId())
                    .putExtra("user_name", model.getName())
                    .putExtra("user_image", imageBaseUrl + "/" + model.getUserId() + "/" + model.getProfile_image()));
        }
    }

    /**
     * Registers a broadcast receiver for your local messages.
     */
    private void registerUnmatchReceiver()
    {
        // Listens for local "unmatch" broadcasts. Each carries the user id as a string extra, and
        // that user's row is removed.
        LocalBroadcastManager.getInstance(this).registerReceiver(unmatchReceiver, new IntentFilter("unmatch"));
    }

    /**
     * Define the broadcast receiver to receive local broadcasts
     */
    private final BroadcastReceiver unmatchReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Stops at the first matching row, so the index shift caused by remove() does not
            // matter. If no row matches, nothing changes. The "user_id" extra is parsed on every
            // iteration and must be numeric.
            for (int i = 0; i < connections.size(); i++)
            {
                // An int is compared with an Integer here, so Java unboxes the Integer and
                // compares values, not references.
                if (connections.get(i).getUserId() == Integer.valueOf(intent.getStringExtra("user_id")))
                {
                    connections.remove(i);
                    // notifyItemRemoved touches only that row, so the others shift up without
                    // rebinding the whole list.
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    };

    /**
     * Requests the connections page at pageOffset. Does nothing when AppUtils.checkNetwork fails.
     */
    private void loadConnections()
    {
        // Without a network nothing is shown, and loading and refreshing keep their current
        // values.
        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);
        // Set before enqueue so that scroll events during the request see it; both callbacks clear
        // it.
        loading = true;

        HashMap<String, Object> params = new HashMap<>();
        // user_id is the logged-in user; the token travels as a separate argument, not in this
        // map.
        params.put("user_id", userId);
        params.put("skip", pageOffset);

        // Retrofit runs the call in the background and delivers both callbacks on the main thread,
        // which is why they can change views and the list directly.
        ApiFactory.getSwypeApi().getMyConnections(userToken, params).enqueue(new retrofit2.Callback<ResponseModel<List<MyConnectionModel>>>()
        {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel<List<MyConnectionModel>>> call, retrofit2.Response<ResponseModel<List<MyConnectionModel>>> response)
            {
                // The progress from showLoading is dismissed first, whatever the outcome.
                dismissProgress();
                // Cleared before the body is inspected, so every outcome, including an error, lets
                // a later scroll start another load.
                loading = false;

                // There are three outcomes. Non-empty data shows the list. Empty data on a refresh shows the
                // empty view. Otherwise the error body, if present, is reported. When the body and
                // the error body are both null, only the progress is dismissed.
                if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0)
                {
                    // Both views are set explicitly because an earlier empty refresh may have
                    // hidden the list.
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // A refresh replaces the rows; a scroll load appends them.
                    if (refreshing) connections.clear();
                    // addAll keeps the server's order; rows from a scroll load go after those
                    // already shown.
                    connections.addAll(response.body().getData());
                    // The next request sends back whatever skip the server returned rather than a
                    // count kept here; with skip 20 in this response, the next scroll load asks
                    // for skip 20 and the size test in the scroll listener compares against 20.
                    pageOffset = response.body().getSkip();

                    // Stored for chat intents and handed to the adapter before the notify, so the
                    // rebound rows use the new base URL.
                    imageBaseUrl = response.body().getImageUrl();
                    adapter.setImageBaseUrl(response.body().getImageUrl());
                    // A full notification covers both the cleared-and-refilled case and the
                    // appended case.
                    adapter.notifyDataSetChanged();

                } else if (response.body() != null && response.body().getData() != null && response.body().getData().size() <= 0 && refreshing)
                {
                    // Reached only on a refresh; an empty page from a scroll load skips this
                    // branch and, since a response with a body has no error body, leaves the list
                    // as it was.
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else if (response.errorBody() != null)
                {

                    // An error body containing "message" is parsed into CommanResponse and goes
                    // through onCommanResponse before its message is shown. Any other body gets
                    // the generic error text.
                    String res = AppUtils.readStream(response.errorBody().byteStream());
                    if (res.contains("message"))
                    {
                        CommanResponse commanResponse = new com.google.gson.Gson().fromJson(res, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(MyConnectionActivity.this, commanResponse.getMessage());
                    } else
                    {
                        AppUtils.showAlert(MyConnectionActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<List<MyConnectionModel>>> call, Throwable t)
            {
                // Transport failures and exceptions end up here, not in the callback above.
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(MyConnectionActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
                // refreshing is left as it was, so after a failed scroll load the next load still
                // appends.
                loading = false;
            }
        });
    }

    /**
     * Asks the server how many messages are available. The chat opens only on status 200 with a
     * count above 0. A count of 0 or less shows the subscription prompt instead.
     */
    private void requestChat(MyConnectionModel matchUser)
    {
        // Without a network the tap does nothing and no progress appears.
        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);
        // This call takes the user id first and the token second, the reverse of the other two
        // requests here, following the getAvailableMessages signature.
        ApiFactory.getSwypeApi().getAvailableMessages(userId, userToken).enqueue(new retrofit2.Callback<CommanResponse>()
        {
            @Override
            public void onResponse(retrofit2.Call<CommanResponse> call, retrofit2.Response<CommanResponse> response)
            {
                dismissProgress();

                // A body whose status is not 200 matches neither branch; since a response with a
                // body has no error body, only the progress is dismissed.
                if (response.body() != null && response.body().getStatus() == 200)
                {
                    if (response.body().getAvailableMessage() > 0)
                    {
                        // Same extras as the direct path in onChatClick, so the chat screen gets
                        // identical input either way.
                        startActivity(new Intent(MyConnectionActivity.this, ChatDetailActivity_.class)
                                .putExtra("user_id", String.valueOf(matchUser.getUserId()))
                                .putExtra("qb_id", matchUser.getQuickbloxId())
                                .putExtra("user_name", matchUser.getName())
                                .putExtra("user_image", imageBaseUrl + "/" + matchUser.getUserId() + "/" + matchUser.getProfile_image()));

                    } else
                    {
                        showMessageDialog();
                    }

                } else if (response.errorBody() != null)
                {

                    // Error handling mirrors loadConnections: a body containing "message" is
                    // parsed and reported, anything else gets the generic text.
                    String res = AppUtils.readStream(response.errorBody().byteStream());
                    if (res.contains("message"))
                    {
                        CommanResponse commanResponse = new com.google.gson.Gson().fromJson(res, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(MyConnectionActivity.this, commanResponse.getMessage());
                    } else
                    {
                        AppUtils.showAlert(MyConnectionActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CommanResponse> call, Throwable t)
            {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(MyConnectionActivity.this, getString(R.string.error_while_requesting));
                // Shows the alert before dismissing the progress; no list state changes on
                // failure.
                dismissProgress();
            }
        });
    }

    /**
     * Prompt shown when no messages are left. "Later" only closes it; "Subscribe now" closes it
     * and opens subscription management.
     */
    private void showMessageDialog()
    {
        final Dialog dialog = new Dialog(MyConnectionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window setup matches the unmatch dialog: full-screen, transparent background, content
        // centered.
        dialog.setContentView(R.layout.dialog_message_initiation);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView tvSubscribenow = dialog.findViewById(R.id.tvSubscribenow);
        // Both views must exist in dialog_message_initiation, since listeners are set on them
        // without a null check.
        TextView tvLater = dialog.findViewById(R.id.tvLater);


        // Each lambda captures this dialog, so both handlers act on the instance shown here; the
        // clicked view is passed on but not used.
        tvLater.setOnClickListener(v -> dismissDialog(dialog, v));
        tvSubscribenow.setOnClickListener(v -> openSubscription(dialog, v));
        dialog.show();
    }

    /**
     * Static because it uses nothing from the activity.
     */
    private static void dismissDialog(Dialog dialog, View v)
    {

        dialog.dismiss();
    }

    private void openSubscription(Dialog dialog, View v)
    {

        // The enum extra below goes through putExtra's Serializable overload, which every Java
        // enum satisfies.
        dialog.dismiss();
        // Opens subscription management for the MESSAGE subscription type.
        startActivity(new Intent(this, ManageSubsriptionActivity_.class)
                .putExtra("subscription_type", SubscriptionActivity.SubscriptionType.MESSAGE));

    }

    /**
     * The userId parameter is the other user and shadows the field. this.userId is the logged-in
     * user.
     */
    private void unmatchUser(int userId, int position, int qbId)
    {
        // Without a network the dialog is already gone and nothing is sent; unmatchReason keeps
        // the chosen text.
        if (!AppUtils.checkNetwork(this, true)) return;

        showLoading(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("login_user_id", this.userId);
        map.put("other_user_id", userId);
        // Read from the field at send time; when called from the dialog it is never empty.
        map.put("reason", unmatchReason);
        // The token is the first argument, as with getMyConnections.
        ApiFactory.getSwypeApi().unmatchUser(userToken, map).enqueue(new retrofit2.Callback<CommanResponse>()
        {
            @Override
            public void onResponse(retrofit2.Call<CommanResponse> call, retrofit2.Response<CommanResponse> response)
            {
                dismissProgress();

                // Any non-null body counts as success. The reason is cleared, the row at the
                // captured position is removed, and the chat dialog with that QuickBlox id is
                // removed.
                if (response.body() != null)
                {
                    unmatchReason = null;
                    // The row is removed through the adapter at the position captured when the
                    // dialog opened; the adapter shares the connections list with this activity.
                    adapter.removeItem(position);
                    // Chat cleanup starts only after the server confirmed the unmatch, and it
                    // shows its own progress after the one above was dismissed.
                    removeChatDialog(qbId);
                    // The empty view appears once the last row is gone. The recycler view's
                    // visibility is left as it is.
                    if (adapter.getItemCount() == 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if (response.errorBody() != null)
                {
                    String res = AppUtils.readStream(response.errorBody().byteStream());
                    if (res.contains("message"))
                    {
                        CommanResponse commanResponse = new com.google.gson.Gson().fromJson(res, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(MyConnectionActivity.this, commanResponse.getMessage());
                    } else
                    {
                        AppUtils.showAlert(MyConnectionActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CommanResponse> call, Throwable t)
            {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(MyConnectionActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Finds chat dialogs whose "occupants_ids" include qbId and deletes only the first one found.
     * It has its own loading indicator, and every path, including errors and no match, ends with
     * dismissProgress.
     */
    private void removeChatDialog(int qbId)
    {
        // Shown again here because unmatchUser dismissed its progress before calling this.
        showLoading(this);

        // A limit of 1 and an in-filter on occupants_ids ask QuickBlox for at most one dialog
        // whose participants include qbId.
        com.quickblox.core.request.QBRequestGetBuilder requestBuilder = new com.quickblox.core.request.QBRequestGetBuilder();
        requestBuilder.setLimit(1);
        requestBuilder.in("occupants_ids", qbId);

        ChatPerformerFactory.getChatDialogs(null, requestBuilder).performAsync(new com.quickblox.core.QBEntityCallback<ArrayList<QBChatDialog>>()
        {
            @Override
            public void onError(com.quickblox.core.exception.QBResponseException e)
            {
                // A failed lookup is only logged; the unmatch itself has already succeeded on the
                // server.
                dismissProgress();
                DebugLog.logInfo("onError: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle)
            {
                // The count is only logged; the branch below decides what to delete.
                DebugLog.logInfo("onSuccess: retrive dialog" + dialogs.size());

                // When no dialog is found there is nothing to delete, so only the progress is
                // dismissed.
                if (dialogs.size() > 0)
                {
                    com.quickblox.core.helper.StringifyArrayList<String> dialogIds = new com.quickblox.core.helper.StringifyArrayList<>();
                    // Only the first dialog is collected, in line with the limit of 1 set on the
                    // query.
                    dialogIds.add(dialogs.get(0).getDialogId());

                    ChatPerformerFactory.deleteDialogs(dialogIds, true, new Bundle()).performAsync(new com.quickblox.core.QBEntityCallback<ArrayList<String>>()
                    {
                        @Override
                        public void onError(com.quickblox.core.exception.QBResponseException e)
                        {
                            DebugLog.logInfo("onError: delete Dialog" + e.getLocalizedMessage());
                            // A failed delete is only logged; the row is already gone from the
                            // list.
                            dismissProgress();
                        }

                        @Override
                        public void onSuccess(ArrayList<String> list, Bundle map)
                        {
                            dismissProgress();
                            DebugLog.logInfo("onSuccess: delete Dialog");
                        }
                    });
                } else
                {
                    dismissProgress();
                }
            }
        });
    }
}
