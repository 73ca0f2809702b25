/*
 * InAppBillingHelper calls onFailure on every error and onError with each consumed SKU.
 */
package com.solnelio.utils;

public interface PurchaseListener {
    void onFailure();

    void onError(String message);

}
