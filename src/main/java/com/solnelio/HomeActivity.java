/*
 * Hosts the main four-tab screen and connects it to the chat backend and to in-app billing. Once
 * the views are injected, initViews builds the tabs, starts the user list request and binds the
 * billing service. A successful list leads to a QuickBlox sign-up, and its onSuccess starts chat
 * login with a roster listener. Presence events then move users between allUsers and onlineUsers,
 * and the online list is pushed to the search tab; local "chat_message" broadcasts go to the
 * dialog list tab. When fromChatMessage is set, the screen shows a loading state and opens the
 * messages tab once chat login ends.
 */
package com.solnelio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.solnelio.Home.HomeFragmentBinding;
import com.solnelio.Home.ResultListener;
import com.solnelio.Search.SearchFragment;
import com.solnelio.Search.SearchFragmentInjector;
import com.solnelio.api.ApiFactory;
import com.solnelio.chat.DialogListFragment;
import com.solnelio.chat.DialogListFragmentBinding;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.ResponseModel;
import com.solnelio.models.search.QbModel;
import com.solnelio.profile.ProfileFragmentBinding;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.QuickBloxManager;
import com.solnelio.utils.AppUtils;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HomeActivity extends BaseActivity implements QBEntityCallback<QBUser>, ResultListener, QuickBloxManager.ChatLoginCallback {
    Toolbar toolbar;

    ImageView logoView;

    ImageView dotView;

    TextView rightText;

    TextView titleText;

    TabLayout tabLayout;

    ViewPager viewPager;

    /**
     * This flag is set from the launching intent's extras before initViews runs. When true, a
     * loading state is shown until chat login finishes, and on success tab index 2 is opened.
     */
    boolean fromChatMessage;

    private TabsPagerAdapter pagerAdapter;
    private IInAppBillingService billingService;
    private ServiceConnection billingConnection;
    /**
     * Latest counts of likes, super likes and messages left, as reported through onResult.
     */
    private int availableLikes, availableSuperLikes, availableMessages;
    /**
     * allUsers holds the last non-empty user list from the API. onlineUsers holds the subset
     * currently reported online, in the order they came online, and this list object is what the
     * search tab receives.
     */
    private List<QbModel> onlineUsers = new ArrayList<>();
    private List<QbModel> allUsers = new ArrayList<>();
    /**
     * The first back press sets this flag, and a posted runnable clears it 2000 ms later.
     */
    boolean backPressedOnce = false;

    private void setupViewPager(ViewPager viewPager) {
        // The order of tabs fixes the indices used elsewhere. Index 1 is cast to SearchFragment in
        // updatePresence, and index 2 is cast to DialogListFragment by chatReceiver and is the tab
        // opened after chat login.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new HomeFragmentBinding());
        pagerAdapter.addFragment(new SearchFragmentInjector());
        pagerAdapter.addFragment(new DialogListFragmentBinding());
        pagerAdapter.addFragment(new ProfileFragmentBinding());
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindBillingService() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                billingService = IInAppBillingService.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
            }
        };

        // The explicit package limits the bind to the Play Store package. billingService stays
        // null until onServiceConnected and goes back to null on disconnect.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupTabIcons() {
        // getTabAt has tabs only after setupWithViewPager has created one per page, so this needs
        // the four fragments to be added first.
        tabLayout.getTabAt(0).setIcon(R.drawable.tab1_selector);
        tabLayout.getTabAt(1).setIcon(R.drawable.tab2_selector);
        tabLayout.getTabAt(2).setIcon(R.drawable.tab3_selector);
        tabLayout.getTabAt(3).setIcon(R.drawable.tab4_selector);
    }

    private void registerChatReceiver() {
        // The receiver is unregistered in onDestroy; broadcasts that arrive before the adapter
        // exists are dropped.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("chat_message"));
    }

    private void initChat() {
        com.quickblox.chat.listeners.QBRosterListener presenceListener = new com.quickblox.chat.listeners.QBRosterListener() {
            @Override
            public void presenceChanged(QBPresence presence) {
                DebugLog.logInfo("presenceChanged: " + presence.getType());
                // Every presence change goes through updatePresence, which also refreshes the
                // search tab.
                updatePresence(presence.getUserId(), presence.getType().toString());
            }

            @Override
            public void entriesDeleted(Collection<Integer> entries) {
                DebugLog.logInfo("entriesDeleted: " + entries.size());
            }

            @Override
            public void entriesAdded(Collection<Integer> entries) {
                DebugLog.logInfo("entriesAdded: " + entries.size());
            }

            @Override
            public void entriesUpdated(Collection<Integer> entries) {
                DebugLog.logInfo("entriesUpdated: " + entries.size());
            }
        };
        // This activity is passed as the login callback, so the outcome arrives in onLoginSuccess
        // or onLoginFailure.
        QuickBloxManager.getInstance().loginToChat(this, presenceListener);
    }

    private void fetchModels() {
        // With no network the request is skipped entirely.
        if (!AppUtils.checkNetwork(this, true))
            return;

        ApiFactory.getSwypeApi().getQbUsers(userToken, userId).enqueue(new retrofit2.Callback<ResponseModel<List<QbModel>>>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel<List<QbModel>>> call, Response<ResponseModel<List<QbModel>>> response) {
                // A missing or empty list takes the failure branch, so allUsers keeps its earlier
                // contents.
                if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                    allUsers.clear();
                    allUsers.addAll(response.body().getData());
                    // The response-level image URL is stored on the first user only;
                    // updatePresence copies it from there to the first online user.
                    allUsers.get(0).setImageUrl(response.body().getImageUrl());

                    String email = PreferencesHelper.getPreference(HomeActivity.this, "user_email", String.class, "");
                    // The activity is passed for both callback parameters, and it receives a
                    // QBUser result through onSuccess or onError.
                    QuickBloxManager.getInstance().signUp(HomeActivity.this, email, HomeActivity.this, HomeActivity.this);
                } else {
                    String errorResponse = AppUtils.readError(response);
                    // Only a refusal with "message" is parsed. Chat login does not follow, so a
                    // loading shown for it ends here.
                    if (errorResponse.contains("message")) {
                        CommanResponse message = new com.google.gson.Gson().fromJson(errorResponse, CommanResponse.class);
                        onCommanResponse(message);
                        DebugLog.logInfo("errorResponse: " + message.getMessage());
                    }
                    onLoginFailure();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel<List<QbModel>>> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                // A network failure ends a pending loading state in the same way as a refused
                // response.
                onLoginFailure();
            }
        });
    }

    @Override
    public void onResult(int availableLikes, int availableSuperLikes, int availableMessages) {
        this.availableLikes = availableLikes;
        this.availableSuperLikes = availableSuperLikes;
        this.availableMessages = availableMessages;
    }

    public void updatePresence(int userId, String type) {
        // For an online event the user is matched by QuickBlox id in allUsers. Removing before
        // adding keeps one entry per user and moves a returning user to the end. A user missing
        // from allUsers is ignored.
        if (type.equalsIgnoreCase(QBPresence.Type.online.toString())) {
            for (int i = 0; i < allUsers.size(); i++) {
                if (Integer.valueOf(allUsers.get(i).getQbId()) == userId) {
                    onlineUsers.remove(allUsers.get(i));
                    onlineUsers.add(allUsers.get(i));
                    break;
                }
            }
        } else {
            // Any other presence type removes the first matching online user, and an unknown id
            // changes nothing.
            for (int i = 0; i < onlineUsers.size(); i++) {
                if (Integer.valueOf(onlineUsers.get(i).getQbId()) == userId) {
                    onlineUsers.remove(i);
                    break;
                }
            }
        }

        // This keeps the shared image URL on whichever user is now first, for example after the
        // first online user went offline. The whole list is then handed to the search tab even
        // when nothing changed.
        if (onlineUsers.size() > 0 && allUsers.size() > 0)
            onlineUsers.get(0).setImageUrl(allUsers.get(0).getImageUrl());

        ((SearchFragment) pagerAdapter.getFragments().get(1)).setQbUsers(onlineUsers);
    }

    @Override
    public void onError(QBResponseException errors) {
        DebugLog.logInfo("onError: " + errors.getLocalizedMessage());
        // Sign-up errors take the same failure path as a failed user request.
        onLoginFailure();
    }

    @Override
    public void onSuccess(QBUser qbUser, Bundle bundle) {
        // Both password fields are given the same constant before the user is saved in preferences
        // under "qbuser". Chat login starts only after this.
        qbUser.setPassword("QUICKBLOX_USER_PASSWORD");
        qbUser.setOldPassword("QUICKBLOX_USER_PASSWORD");
        PreferencesHelper.putUser(this, "qbuser", qbUser);
        DebugLog.logInfo("onSuccess: signing user is " + qbUser.getFullName());
        initChat();
    }

    void initViews() {
        // Order matters here. The toolbar must be the action bar before getSupportActionBar is
        // used, and the pager needs its adapter before the tab layout is bound and the icons are
        // set.
        requireLogin();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // The request runs asynchronously. For a chat-message launch, the loading shown below is
        // ended later by onLoginSuccess or onLoginFailure.
        fetchModels();
        registerChatReceiver();
        if (fromChatMessage)
            showLoading(this);
        bindBillingService();
    }

    /**
     * Each header variant sets all four toolbar views, so calling them in any order leaves a
     * consistent header.
     */
    public void showLogoHeader() {
        titleText.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        dotView.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        toolbar.invalidate();
    }

    public void showProfileHeader() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.profile));
        logoView.setVisibility(View.GONE);
        dotView.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        toolbar.invalidate();
    }

    public void showSearchHeader() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.search));
        logoView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the dot's space when no filter is applied, so the
        // header layout does not shift.
        dotView.setVisibility(PreferencesHelper.getPreference(this, "is_filter_applied", Boolean.class, false) ? View.VISIBLE : View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        toolbar.invalidate();
    }

    public void showMessageHeader() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.message));
        logoView.setVisibility(View.GONE);
        dotView.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        toolbar.invalidate();
    }

    @Override
    public void onLoginSuccess() {
        // Fetched users are added as chat contacts only after chat login has succeeded.
        if (allUsers != null && allUsers.size() > 0)
            QuickBloxManager.getInstance().addContactsToChat(allUsers);

        if (fromChatMessage) {
            dismissProgress();
            // Index 2 is the dialog list tab.
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onLoginFailure() {
        if (fromChatMessage)
            dismissProgress();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public List<QbModel> getOnlineUsers() {
        return onlineUsers;
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms disconnects chat before the default back handling runs.
        if (backPressedOnce) {
            QuickBloxManager.getInstance().disconnectChat();
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        // billingService is non-null only while connected, so unbinding is skipped if the
        // connection never came up or was lost.
        if (billingService != null)
            unbindService(billingConnection);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent opens the messages tab; its extras are not read here.
        viewPager.setCurrentItem(2);
    }

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is null until setupViewPager runs; after that, index 2 holds the dialog
            // list fragment.
            if (pagerAdapter != null) {
                ((DialogListFragment) pagerAdapter.getFragments().get(2)).onNewMessage(context, intent);
            }
        }
    };

    /**
     * Holds the four tab fragments in the order they were added. Page titles are null, so the tabs
     * show only the icons from setupTabIcons.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * This returns the live list, which the activity indexes by tab position.
         */
        public List<Fragment> getFragments() {
            return fragments;
        }
    }
}
