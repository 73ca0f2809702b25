/*
 * Callbacks for choosing a plan and rebuilding the plan tabs.
 */
package com.solnelio.profile.subscription;

import com.solnelio.models.subscription.SubscriptionModel;

public interface SubscriptionView {

    void showSubscription(SubscriptionModel model);

    void refreshTabs();
}
