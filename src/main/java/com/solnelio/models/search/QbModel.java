/*
 * One user entry as Gson reads it, carrying the app's numeric id next to a QuickBlox id kept as
 * text; imageUrl is the only field with a setter, so code can fill it in after parsing.
 */
package com.solnelio.models.search;

import com.google.gson.annotations.SerializedName;

public class QbModel {

    @SerializedName("id")
    private int id;

    @SerializedName("qb_id")
    private String qbId;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    @SerializedName("image_url")
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getQbId() {
        return qbId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
