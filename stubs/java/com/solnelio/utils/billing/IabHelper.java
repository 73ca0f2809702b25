/*
 * Stand-in for the Play In-app Billing v3 helper package (com.solnelio.utils.billing, not in the
 * first commit; Play billing is not rebuilt). It answers unpaid: setup succeeds, nothing is owned,
 * a purchase fails. Only a test's own call to IabHelper.setNextPurchasePaid makes one purchase
 * succeed.
 * This file: the helper. Owned items are kept for the whole process, as Play keeps them per
 * account; async answers come on the main looper, and only one async operation runs at a time.
 * The public key would check Play's signature on each purchase; no purchase here comes from Play,
 * so there is none to check.
 */
package com.solnelio.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> owned = new HashMap<>();
    private static String paidSku;

    private final Handler handler;
    private boolean debugLog;
    private String asyncOperation;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** For a test's own use only: the next purchase of this SKU is paid. */
    public static void setNextPurchasePaid(String sku) {
        paidSku = sku;
    }

    public IabHelper(Context context, String base64PublicKey) {
        handler = new Handler(context.getMainLooper());
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * This answers OK at once, on the caller's thread, whereas the sample helper binds to Play's
     * billing service and reports later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        log("Billing setup.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // This runs with no setup check, while the sample helper throws IllegalStateException when
        // setup has not finished.
        flagStartAsync("refresh inventory");
        Inventory inventory = new Inventory(owned);
        handler.post(() -> {
            flagEndAsync();
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The flag is cleared at once and the listener is called before return; the sample helper
        // keeps it until Play's purchase screen answers through handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        flagEndAsync();
        Purchase purchase = null;
        if (sku.equals(paidSku)) {
            paidSku = null;
            purchase = new Purchase(sku, extraData);
            owned.put(sku, purchase);
        }
        log("Purchase of " + sku + (purchase != null ? " paid." : " not paid."));
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid: " + sku), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    // The purchase flow ends inside launchPurchaseFlow, so no activity result belongs to it.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The sample helper returns true for its own request code; this always returns false.
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(() -> {
            boolean wasOwned = owned.remove(purchase.getSku()) != null;
            flagEndAsync();
            listener.onConsumeFinished(purchase, wasOwned
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        log("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        log("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void log(String message) {
        if (debugLog) {
            Log.d("IabHelper", message);
        }
    }
}
