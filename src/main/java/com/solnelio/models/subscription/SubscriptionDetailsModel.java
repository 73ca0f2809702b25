/*
 * One plan as Gson reads it: the price kept as the server's text, the store purchase id and the
 * quantities it grants. qty is a primitive and reads 0 when its key is absent, while the three
 * per-kind counts are Integer and stay null.
 */
package com.solnelio.models.subscription;

import com.google.gson.annotations.SerializedName;

public class SubscriptionDetailsModel {

    @SerializedName("price")
    private String price;

    /**
     * Below 0 means unlimited.
     */
    @SerializedName("qty")
    private int qty;

    @SerializedName("in_app_purchase_id")
    private String inAppPurchaseId;

    @SerializedName("like_qty")
    private Integer likeQty;

    @SerializedName("superlike_qty")
    private Integer superlikeQty;

    @SerializedName("message_qty")
    private Integer messageQty;

    public String getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public String getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    public Integer getLikeQty() {
        return likeQty;
    }

    public Integer getSuperlikeQty() {
        return superlikeQty;
    }

    public Integer getMessageQty() {
        return messageQty;
    }
}
