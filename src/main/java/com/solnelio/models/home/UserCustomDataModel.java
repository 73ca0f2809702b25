/*
 * Pairs a user id with an image name under the keys user_id and image_name; setters let code build
 * it for Gson to write, and Gson fills the fields when reading.
 */
package com.solnelio.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * Kept as JSON in the QuickBlox user's custom data.
 */
public class UserCustomDataModel {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("image_name")
    private String imageName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
