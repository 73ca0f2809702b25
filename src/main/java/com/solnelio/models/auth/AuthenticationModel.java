/*
 * A user record as the server sends it, filled by Gson through the serialized name on each field
 * and passed between components as a Parcelable. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two lists must change together. Only imageUrl,
 * profileImage and the two like flags can be changed after creation.
 */
package com.solnelio.models.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AuthenticationModel implements Parcelable {

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<AuthenticationModel> CREATOR = new Creator<AuthenticationModel>() {
        @Override
        public AuthenticationModel createFromParcel(Parcel source) {
            return new AuthenticationModel(source);
        }

        @Override
        public AuthenticationModel[] newArray(int size) {
            return new AuthenticationModel[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("dob")
    private String dob;
    @SerializedName("gender")
    private String gender;
    @SerializedName("location")
    private String location;
    /**
     * Boxed, so a missing user_age stays null rather than becoming 0.
     */
    @SerializedName("user_age")
    private Integer userAge;
    @SerializedName("quickblox_id")
    private String quickbloxId;
    /**
     * A primitive, so a missing sign_up_method deserialises as 0.
     */
    @SerializedName("sign_up_method")
    private int signUpMethod;
    @SerializedName("profile_image")
    private String profileImage;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * is_liked and is_super_liked default to false when absent.
     */
    @SerializedName("is_liked")
    private boolean liked;
    @SerializedName("is_super_liked")
    private boolean superLiked;

    /**
     * Gson uses this no-argument constructor, then sets the fields by reflection.
     */
    public AuthenticationModel() {
    }

    protected AuthenticationModel(Parcel in) {
        this.id = in.readString();
        this.accessToken = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.dob = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        // readValue mirrors the writeValue below, which records a type tag, so a null age comes
        // back as null.
        this.userAge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.quickbloxId = in.readString();
        this.signUpMethod = in.readInt();
        this.profileImage = in.readString();
        this.imageUrl = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.liked = in.readByte() != 0;
        this.superLiked = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public Integer getUserAge() {
        return userAge;
    }

    public String getQuickbloxId() {
        return quickbloxId;
    }

    public int getSignUpMethod() {
        return signUpMethod;
    }

    public String getProfile_image() {
        return profileImage;
    }

    public void setProfile_image(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getImage_url() {
        return imageUrl;
    }

    public void setImage_url(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isSuperLiked() {
        return superLiked;
    }

    public void setSuperLiked(boolean superLiked) {
        this.superLiked = superLiked;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; adding a field in only
        // one of the two places shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.accessToken);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.dob);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        dest.writeValue(this.userAge);
        dest.writeString(this.quickbloxId);
        dest.writeInt(this.signUpMethod);
        dest.writeString(this.profileImage);
        dest.writeString(this.imageUrl);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.superLiked ? (byte) 1 : (byte) 0);
    }
}
