/*
 * Groups the plans on offer into four lists, one per JSON key, all holding
 * SubscriptionDetailsModel entries. Gson fills them and nothing else sets them; a key missing from
 * the response leaves its list null, so callers check before iterating.
 */
package com.solnelio.models.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionDetailPojo {

    @SerializedName("like_plans")
    private List<SubscriptionDetailsModel> likePlans;

    @SerializedName("superlike_plans")
    private List<SubscriptionDetailsModel> superlikePlans;

    @SerializedName("message_plans")
    private List<SubscriptionDetailsModel> messagePlans;

    @SerializedName("bundle_plans")
    private List<SubscriptionDetailsModel> bundlePlans;

    public List<SubscriptionDetailsModel> getLikePlans() {
        return likePlans;
    }

    public List<SubscriptionDetailsModel> getSuperlikePlans() {
        return superlikePlans;
    }

    public List<SubscriptionDetailsModel> getMessagePlans() {
        return messagePlans;
    }

    public List<SubscriptionDetailsModel> getBundlePlans() {
        return bundlePlans;
    }
}
