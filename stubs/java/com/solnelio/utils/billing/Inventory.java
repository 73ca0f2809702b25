/*
 * Stand-in for the Play In-app Billing v3 helper package (com.solnelio.utils.billing, not in the
 * first commit; Play billing is not rebuilt). It answers unpaid: setup succeeds, nothing is owned,
 * a purchase fails. Only a test's own call to IabHelper.setNextPurchasePaid makes one purchase
 * succeed.
 * This file: the items owned when the inventory was queried.
 */
package com.solnelio.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        // Holds purchases only, with no SKU details, unlike the sample's Inventory.
        this.purchases = new HashMap<>(purchases);
    }
}
