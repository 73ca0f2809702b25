/*
 * Gson model for the fields shared by server replies: a status code, a message, auth and new-user
 * flags, image and profile strings, counts and timestamps. ResponseModel extends it to add a
 * payload.
 */
package com.solnelio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommanResponse {

    /**
     * The JSON key "code" fills status, so getStatus returns that code.
     */
    @SerializedName("code")
    private int status;

    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
    }

    /**
     * Missing keys keep Java defaults: false for flags, 0 for counts and timestamps, and null for
     * strings.
     */
    @Expose
    @SerializedName("authorized")
    private boolean authorized;

    @Expose
    @SerializedName("new_user")
    private boolean newUser;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("fb_profile")
    private String fbProfile;

    @Expose
    @SerializedName("skip")
    private int skip;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Both timestamps are longs kept exactly as parsed; nothing here converts units.
     */
    @Expose
    @SerializedName("current_timestamp")
    private long currentTimestamp;

    @Expose
    @SerializedName("available_like")
    private int availableLike;

    @Expose
    @SerializedName("available_superlike")
    private int availableSuperlike;

    @Expose
    @SerializedName("available_message")
    private int availableMessage;

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public int getAvailableLike() {
        return availableLike;
    }

    public void setAvailableLike(int availableLike) {
        this.availableLike = availableLike;
    }

    public int getAvailableSuperlike() {
        return availableSuperlike;
    }

    public void setAvailableSuperlike(int availableSuperlike) {
        this.availableSuperlike = availableSuperlike;
    }

    public int getAvailableMessage() {
        return availableMessage;
    }

    public void setAvailableMessage(int availableMessage) {
        this.availableMessage = availableMessage;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Accessors with underscores read and write the camelCase fields. Gson maps JSON by field name
     * and annotation, not by these methods.
     */
    public String getFb_profile() {
        return fbProfile;
    }

    public void setFb_profile(String fbProfile) {
        this.fbProfile = fbProfile;
    }

    public boolean isNew_user() {
        return newUser;
    }

    public void setNew_user(boolean newUser) {
        this.newUser = newUser;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
