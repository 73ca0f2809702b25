/*
 * Read-only holder for one user card as Gson fills it from JSON, matching each field to the key in
 * its SerializedName annotation; nothing sets the fields after parsing.
 */
package com.solnelio.models.home;

import com.google.gson.annotations.SerializedName;

public class HomeUserModel {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("age")
    private Integer age;

    @SerializedName("distance")
    private Integer distance;

    @SerializedName("location")
    private String location;

    @SerializedName("image")
    private String image;

    /**
     * A primitive, so a response without like_type reads as 0, where the Integer fields beside it
     * stay null.
     */
    @SerializedName("like_type")
    private int likeType;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getLocation() {
        return location;
    }

    public String getImage() {
        return image;
    }

    public int getLike_type() {
        return likeType;
    }
}
