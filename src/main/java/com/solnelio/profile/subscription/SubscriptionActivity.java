/*
 * Shows two plan pages, in-app and bundle, loads the plan list from the server and hands it to
 * both, then runs a chosen plan through the billing helper and reports it to the server. initViews
 * must run first: it builds the pager adapter, registers this activity as the helper's listener
 * and starts the load. showSubscription stores a chosen plan in the subscription field and starts
 * billing; the listener callbacks then either submit that stored plan with
 * submitSubscriptionPurchase or close the screen. A server error body that mentions a message is
 * parsed and shown, and other failures get a generic alert.
 */
package com.solnelio.profile.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;
import com.solnelio.common.BaseActivity;
import com.solnelio.models.CommanResponse;
import com.solnelio.models.subscription.SubscriptionDetailPojo;
import com.solnelio.models.subscription.SubscriptionModel;
import com.solnelio.utils.AppUtils;
import com.solnelio.utils.DebugLog;
import com.solnelio.utils.InAppBillingHelper;
import com.solnelio.utils.PurchaseListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

public class SubscriptionActivity extends BaseActivity implements SubscriptionView, PurchaseListener {

    TabLayout tabLayout;

    ViewPager viewPager;

    TextView titleView;

    TextView subtitleView;

    private SubscriptionPagerAdapter pagerAdapter;

    /**
     * Plan passed to showSubscription; it stays null until then, and onError uses that null to
     * tell whether a purchase was started.
     */
    private SubscriptionModel subscription;

    public enum SubscriptionType {
        LIKE, SUPERLIKE, MESSAGE, BUNDLE
    }

    /**
     * Handed to both fragments in setupTabs.
     */
    SubscriptionType subscriptionType;

    /**
     * Fragment order fixes the page indexes: 0 is InAppFragment and 1 is BundleFragment, matching
     * pageTitles and the casts in loadSubscriptionDetails. The array goes into the adapter before
     * setAdapter so getCount already returns 2, and the tabs are attached afterwards so they take
     * their labels from getPageTitle.
     */
    private void setupTabs() {
        pagerAdapter = new SubscriptionPagerAdapter(getSupportFragmentManager());
        Fragment[] frags = new Fragment[]{new InAppFragment(), new BundleFragment()};
        pagerAdapter.setFragments(frags);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        ((InAppFragment) frags[0]).setSubscriptionType(subscriptionType);
        ((BundleFragment) frags[1]).setSubscriptionType(subscriptionType);
    }

    /**
     * Fetches plans for userToken and gives the same response object to both pages. It does
     * nothing when checkNetwork fails, and the progress indicator is dismissed on every callback
     * path.
     */
    private void loadSubscriptionDetails() {
        if (!AppUtils.checkNetwork(this, true)) return;
        showLoading(this);
        ApiFactory.getApi().getSubscriptionDetails(userToken).enqueue(new Callback<SubscriptionDetailPojo>() {
            @Override
            public void onResponse(Call<SubscriptionDetailPojo> call, Response<SubscriptionDetailPojo> response) {
                dismissProgress();
                if (response.body() != null) {
                    ((InAppFragment) pagerAdapter.getFragments()[0]).showPlans(response.body());
                    ((BundleFragment) pagerAdapter.getFragments()[1]).showPlans(response.body());
                } else {
                    if (response.errorBody() != null) {
                        String errorStr = AppUtils.readStream(response.errorBody().byteStream());
                        // Only error bodies containing the text message are parsed as
                        // CommanResponse; the return skips the generic alert below, which covers
                        // every other error body and a missing one.
                        if (errorStr.contains("message")) {
                            Gson gson = new Gson();
                            CommanResponse commanResponse = gson.fromJson(errorStr, CommanResponse.class);
                            onCommanResponse(commanResponse);
                            AppUtils.showAlert(SubscriptionActivity.this, commanResponse.getMessage());
                            return;
                        }
                    }
                    AppUtils.showAlert(SubscriptionActivity.this, getString(R.string.error_while_requesting));
                }
            }

            @Override
            public void onFailure(Call<SubscriptionDetailPojo> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(SubscriptionActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Reports the stored plan to the server. userId must be a numeric string, since
     * Integer.parseInt throws otherwise. price is always sent, and the quantity keys depend on the
     * plan type: BUNDLE sends like_qty, superlike_qty and message_qty beside user_id and price.
     */
    private void submitSubscriptionPurchase() {
        if (!AppUtils.checkNetwork(this, true)) return;
        showLoading(this);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("user_id", Integer.parseInt(userId));
        requestMap.put("price", subscription.getPrice());

        Call<CommanResponse> call = null;
        switch (subscription.getSubscriptionType()) {
            case LIKE:
                requestMap.put("like_qty", subscription.getLike_qty());
                call = ApiFactory.getApi().purchaseLikes(userToken, requestMap);
                break;
            case SUPERLIKE:
                requestMap.put("superlike_qty", subscription.getSuperlike_qty());
                call = ApiFactory.getApi().purchaseSuperlikes(userToken, requestMap);
                break;
            case MESSAGE:
                requestMap.put("message_qty", subscription.getMessage_qty());
                call = ApiFactory.getApi().purchaseMessages(userToken, requestMap);
                break;
            case BUNDLE:
                requestMap.put("like_qty", subscription.getLike_qty());
                requestMap.put("superlike_qty", subscription.getSuperlike_qty());
                requestMap.put("message_qty", subscription.getMessage_qty());
                call = ApiFactory.getApi().purchaseBundle(userToken, requestMap);
                break;
        }

        // On success the server message is shown, and closing that alert finishes the activity;
        // error replies and failed requests keep the screen open.
        call.enqueue(new Callback<CommanResponse>() {
            @Override
            public void onResponse(Call<CommanResponse> call, Response<CommanResponse> response) {
                dismissProgress();
                if (response.body() != null) {
                    AppUtils.showAlert(SubscriptionActivity.this, response.body().getMessage(), (dialog, which) -> dismissDialogAndFinish(dialog, which));
                } else if (response.errorBody() != null) {
                    String errorStr = AppUtils.readStream(response.errorBody().byteStream());
                    if (errorStr.contains("message")) {
                        Gson gson = new Gson();
                        CommanResponse commanResponse = gson.fromJson(errorStr, CommanResponse.class);
                        onCommanResponse(commanResponse);
                        AppUtils.showAlert(SubscriptionActivity.this, commanResponse.getMessage());
                    } else {
                        AppUtils.showAlert(SubscriptionActivity.this, getString(R.string.error_while_requesting));
                    }
                }
            }

            @Override
            public void onFailure(Call<CommanResponse> call, Throwable t) {
                DebugLog.logInfo("onFailure: " + t.getMessage());
                AppUtils.showAlert(SubscriptionActivity.this, getString(R.string.error_while_requesting));
                dismissProgress();
            }
        });
    }

    /**
     * Order matters: setupTabs creates pagerAdapter, which the details callback reads, and the
     * billing helper gets this activity as both context and listener before any purchase can
     * start.
     */
    void initViews() {
        titleView.setText(getString(R.string.subscription));
        subtitleView.setVisibility(View.GONE);
        setupTabs();
        InAppBillingHelper.getInstance()
                .init(this, this);
        loadSubscriptionDetails();
    }

    /**
     * Purchase listener failure; the alert's button closes the screen.
     */
    @Override
    public void onFailure() {
        AppUtils.showAlert(SubscriptionActivity.this, getString(R.string.please_try_again), (dialog, which) -> dismissDialogAndFinish(dialog, which));
    }

    @Override
    public void refreshTabs() {
        // Replaces the two pages with an array holding only the first, so getCount drops to 1;
        // because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
        // rebuild its pages.
        pagerAdapter.updateFragments(new Fragment[]{pagerAdapter.getItem(0)});
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSubscription(SubscriptionModel subscription) {
        // Stored before the purchase flow starts so onError can submit it.
        this.subscription = subscription;
        InAppBillingHelper.getInstance()
                .launchPurchaseFlow(this, subscription.getSKU_TYPE());
    }

    // Reported by the billing helper; the purchase is sent to the server once a plan was chosen
    @Override
    public void onError(String message) {
        // Without a stored plan, the alert closes the screen instead.
        if (subscription != null) {
            submitSubscriptionPurchase();
        } else {
            AppUtils.showAlert(SubscriptionActivity.this, getString(R.string.please_try_again), (dialog, which) -> dismissDialogAndExit(dialog, which));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result also goes to the billing helper, after the base handling.
        super.onActivityResult(requestCode, resultCode, data);
        InAppBillingHelper.getInstance()
                .onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the billing helper when it is destroyed.
        InAppBillingHelper.getInstance()
                .unregisterReceiver(this);
    }

    private void dismissDialogAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void dismissDialogAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    class SubscriptionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * Starts as two empty slots; setFragments and updateFragments replace the whole array, so
         * getCount follows whichever array was set last.
         */
        private Fragment[] fragments = new Fragment[2];

        /**
         * Indexed by page position, so it must stay in the same order as the fragment array.
         */
        private final String[] pageTitles = new String[]{getString(R.string.on_in_app), getString(R.string.bundle)};

        public SubscriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Always recreate pages when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        public void setFragments(Fragment[] fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        public void updateFragments(Fragment[] frg) {
            fragments = frg;
        }

        public Fragment[] getFragments() {
            return fragments;
        }
    }
}
