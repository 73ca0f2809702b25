/*
 * Plain holder with no JSON mapping and no constructor logic, so every field stays null until its
 * setter runs. Accessor names use underscores and capitals (getLike_qty, getSKU_TYPE) instead of
 * the field names, and callers must use those names.
 */
package com.solnelio.models.subscription;

import com.solnelio.profile.subscription.SubscriptionActivity;

/**
 * The plan the user picked, carried from the plan list to the purchase call.
 */
public class SubscriptionModel {

    /**
     * The type is the enum nested in SubscriptionActivity, so this model depends on that activity
     * class.
     */
    private SubscriptionActivity.SubscriptionType subscriptionType;
    private String price;
    private Integer likeQty;
    private Integer superlikeQty;
    private Integer messageQty;
    private String skuType;

    public SubscriptionActivity.SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionActivity.SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Integer rather than int, so a plan that leaves a quantity unset returns null here, not 0.
     */
    public Integer getLike_qty() {
        return likeQty;
    }

    public void setLike_qty(Integer likeQty) {
        this.likeQty = likeQty;
    }

    public Integer getSuperlike_qty() {
        return superlikeQty;
    }

    public void setSuperlike_qty(Integer superlikeQty) {
        this.superlikeQty = superlikeQty;
    }

    public Integer getMessage_qty() {
        return messageQty;
    }

    public void setMessage_qty(Integer messageQty) {
        this.messageQty = messageQty;
    }

    public String getSKU_TYPE() {
        return skuType;
    }

    public void setSKU_TYPE(String skuType) {
        this.skuType = skuType;
    }
}
