/*
 * Wraps an IabHelper behind a lazily created shared instance for buying and consuming items. init
 * must run first: it stores the context and PurchaseListener, creates the IabHelper and starts
 * setup, whose callback registers a purchases-updated receiver and queries the inventory.
 * launchPurchaseFlow then starts a purchase, the hosting activity must forward its results to
 * onActivityResult2, and a successful purchase is consumed at once, with the SKU handed to the
 * listener. Every failure path runs through showError, which calls the listener's onFailure.
 */
package com.solnelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solnelio.common.BaseActivity;
import com.solnelio.utils.billing.IabBroadcastReceiver;
import com.solnelio.utils.billing.IabHelper;
import com.solnelio.utils.billing.IabResult;
import com.solnelio.utils.billing.Inventory;
import com.solnelio.utils.billing.Purchase;

import java.lang.ref.WeakReference;

public class InAppBillingHelper implements IabBroadcastReceiver.IabBroadcastListener {

    private static InAppBillingHelper instance;
    /**
     * Null until init runs; launchPurchaseFlow and receivedBroadcast dereference it without
     * checking, so init has to come first.
     */
    IabHelper iabHelper;
    /**
     * On success this only logs; the inventory object is not read, and a failure reaches
     * listener.onFailure through showError.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            DebugLog.logInfo("Query inventory finished.");
            if (iabHelper == null) return;

            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            DebugLog.logInfo("Query inventory was successful.");

            DebugLog.logInfo("Initial inventory query finished; enabling main UI.");
        }
    };
    IabBroadcastReceiver purchaseReceiver;
    private Context context;
    /**
     * Held weakly so this long-lived singleton does not keep the purchasing activity alive; the
     * callbacks cast it to BaseActivity, so the activity passed to launchPurchaseFlow must be one.
     */
    private WeakReference<Activity> activityRef;
    private PurchaseListener listener;
    // request code for the purchase flow
    private final int RC_REQUEST2 = 10001;

    /*
    In-app billing public key
 */
    String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkEA7kMIODQaInDSZq+RnqNoOMH11YhZCURqfmiMNIUKQ6Bsup/ozd8wxJUZWl3Zb5i1r/uvoAhH3cxTpJyhoUtc772gNBxWh0hTPSsMGOwpfaxsn3vY7idzvQtn2t13yK/YsrEWcc2Ld2LOtXtwYcYI9ys5cg2J9hTQBKuXvfltKmgaZAlhLXspIWaAIMCxZs3JJS9sElaaSHpFczxYbbP9JHtxSmESfOsHvr7ch+VZZNaVfzXxiHEMjdSWksvjbDObIKF/3pkVA7BCnvI+UfRCH5fhj7HdN2dd3oopH3nm15spBdzg3Ggd6yCi41oLllSYFXHrYg57EPfdRqcuiwwIDAQAB";


    /**
     * Creates the instance on the first call and returns the same one afterwards; each init on it
     * replaces the stored context and listener.
     */
    public static InAppBillingHelper getInstance() {
        if (instance == null) {
            instance = new InAppBillingHelper();
        }

        return instance;
    }

    /**
     * The receiver is registered on the context given to init, so unregisterReceiver should be
     * handed that same context; on setup failure nothing is registered.
     */
    private void onSetupFinished(final Context context, IabResult result) {
        DebugLog.logInfo("Setup finished.");
        if (!result.isSuccess()) {
            showError("Problem setting up in-app billing: " + result);
            return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (iabHelper == null) return;
        purchaseReceiver = new IabBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(purchaseReceiver, intentFilter);
        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        DebugLog.logInfo("Setup successful. Querying inventory.");
        try {
            // If IabHelper reports another async operation in progress, the query is dropped and
            // the failure goes to showError.
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }


    /**
     * Must be called from the hosting activity's onActivityResult so IabHelper sees the purchase
     * flow's result; when handleActivityResult returns false the result is ignored here.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        DebugLog.logInfo("onActivityResult(" + requestCode + "," + resultCode + "," + data);


        if (iabHelper == null) {
            return;
        }
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            DebugLog.logInfo("onActivityResult handled by IABUtil.");
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        activityRef = new WeakReference<>(activity);
        DebugLog.logInfo("Launching purchase flow for Likes.");

        // The developer payload is the stored user id with a fixed suffix.
        String user_id = PreferencesHelper.getPreference(activity, "user_id", String.class, "user_id");
        // With a stored user id of 42 the payload is 42_Payload; with none stored, the fallback
        // string gives user_id_Payload.
        String payload = user_id + "_Payload";

        try {
            // RC_REQUEST2 is the request code the purchase result carries back into
            // onActivityResult2.
            iabHelper.launchPurchaseFlow(activity, sku, RC_REQUEST2,
                    purchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showError("Error launching purchase flow. Another async operation in progress.");
        }

    }

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {
            DebugLog.logInfo("Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).dismissProgress();
            }

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;
            // On success the consumed SKU goes to listener.onError, the listener's only string
            // callback.
            if (result.isSuccess()) {
                // pass the purchased item on to the listener
                listener.onError(purchase.getSku());

            } else {
                showError("Error while consuming: " + result);
            }
        }
    };

    /**
     * Any exception, such as the one Android throws for a receiver that was never registered, is
     * printed and swallowed.
     */
    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(purchaseReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * listener must be non-null because showError calls it on every failure, setup failure
     * included.
     */
    public void init(Context context, PurchaseListener listener) {
        this.context = context;
        this.listener = listener;

        // Create the helper with our context and the public key
        iabHelper = new IabHelper(context, publicKey);
        // enable debug logging
        iabHelper.enableDebugLogging(true);
        // Start setup; the listener continues once setup has finished.
        //noinspection Convert2MethodRef
        iabHelper.startSetup(result -> {
            onSetupFinished(context, result);
        });
    }


    /**
     * The message only reaches DebugLog, whose methods are empty, so the listener learns that
     * something failed but not what.
     */
    void showError(String params) {
        DebugLog.logInfo("**** InAppHelper Error: " + params);
        listener.onFailure();

    }

    /**
     * Order matters: progress is dismissed first so the UI clears on every outcome, then failures
     * stop, and only a successful purchase shows loading again and is consumed.
     */
    @SuppressWarnings("ConstantConditions")
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @SuppressWarnings("StatementWithEmptyBody")
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            DebugLog.logInfo("Purchase finished: " + result + ", purchase: " + purchase);
            if (activityRef != null && activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).dismissProgress();
            }

            // stop here without reporting an error for this response code
            if (result.getResponse() == -1005) {
                return;
            }

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;
            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                return;
            }
            DebugLog.logInfo("Purchase successful.");

            try {
                // Loading is shown before consumeAsync starts, and consumeFinishedListener
                // dismisses it when consumption ends.
                if (activityRef.get() != null) {
                    ((BaseActivity) activityRef.get()).showLoading(context);
                }
                iabHelper.consumeAsync(purchase, consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                showError("Error adding Purchase. Another async operation in progress.");
            }


        }
    };

    /**
     * Called through the IabBroadcastListener interface this class implements; the re-query result
     * goes to queryInventoryListener, and overlapping async work is reported through showError.
     */
    @Override
    public void receivedBroadcast() {
        DebugLog.logInfo("Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }

}
