/*
 * One past payment as Gson reads it: price and payment date stay as the server's strings,
 * unparsed, and the like, superlike and message counts are Integer values that remain null when
 * their keys are missing.
 */
package com.solnelio.models.subscription;

import com.google.gson.annotations.SerializedName;

public class SubscriptionHistoryModel {

    @SerializedName("price")
    private String price;

    @SerializedName("payment_date")
    private String paymentDate;

    @SerializedName("likes")
    private Integer likes;

    @SerializedName("superlikes")
    private Integer superlikes;

    @SerializedName("messages")
    private Integer messages;

    public String getPrice() {
        return price;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getSuperlikes() {
        return superlikes;
    }

    public Integer getMessages() {
        return messages;
    }
}
