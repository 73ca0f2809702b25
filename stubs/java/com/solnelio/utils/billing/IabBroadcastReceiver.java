/*
 * Stand-in for the Play In-app Billing v3 helper package (com.solnelio.utils.billing, not in the
 * first commit; Play billing is not rebuilt). It answers unpaid: setup succeeds, nothing is owned,
 * a purchase fails. Only a test's own call to IabHelper.setNextPurchasePaid makes one purchase
 * succeed.
 * This file: the receiver of Play's "purchases updated" broadcast, passed on to its listener.
 */
package com.solnelio.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener throws here, while the Play billing sample's receiver skips the call
        // when its listener is null.
        listener.receivedBroadcast();
    }
}
