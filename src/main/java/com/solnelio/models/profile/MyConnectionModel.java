/*
 * One entry of the connections list as Gson reads it; nothing sets the fields afterwards.
 * MyConnectionActivity joins the profile image name onto the response's image base URL and
 * branches on matchSide.
 */
package com.solnelio.models.profile;

import com.google.gson.annotations.SerializedName;

public class MyConnectionModel {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("name")
    private String name;

    @SerializedName("profile_image")
    private String profileImage;

    /**
     * Kept as text; unmatching parses it with Integer.valueOf, so it must be numeric.
     */
    @SerializedName("quickblox_id")
    private String quickbloxId;

    /**
     * 1 when only the other user has liked; 2 when both have.
     */
    @SerializedName("match_side")
    private int matchSide;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getProfile_image() {
        return profileImage;
    }

    public String getQuickbloxId() {
        return quickbloxId;
    }

    public int getMatchSide() {
        return matchSide;
    }
}
