/*
 * Stand-in for the Play In-app Billing v3 helper package (com.solnelio.utils.billing, not in the
 * first commit; Play billing is not rebuilt). It answers unpaid: setup succeeds, nothing is owned,
 * a purchase fails. Only a test's own call to IabHelper.setNextPurchasePaid makes one purchase
 * succeed.
 * This file: one paid, not yet consumed item.
 */
package com.solnelio.utils.billing;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    /**
     * Built from SKU and payload, not from Play's purchase JSON and signature.
     */
    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + sku + ", payload: " + developerPayload + ")";
    }
}
