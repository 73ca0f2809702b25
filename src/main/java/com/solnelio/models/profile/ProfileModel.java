/*
 * Holds a user's profile as Gson reads it from JSON and lets screens pass it between activities as
 * a Parcelable. Only some text fields, the three visibility flags and defaultUrl have setters; the
 * other fields have none. writeToParcel and the Parcel constructor form one pair: a Parcel stores
 * no field names, so each read takes the next value in write order.
 */
package com.solnelio.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.solnelio.models.auth.ImageUploadModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileModel implements Parcelable {

    /**
     * Android rebuilds the object through this static field; createFromParcel hands the parcel to
     * the protected constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel source) {
            return new ProfileModel(source);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("user_age")
    private Integer userAge;
    @SerializedName("distance")
    private Integer distance;
    @SerializedName("location")
    private String location;
    @SerializedName("about_me")
    private String aboutMe;
    @SerializedName("gender")
    private String gender;
    @SerializedName("interested_in")
    private String interestedIn;
    @SerializedName("dob")
    private String dob;
    @SerializedName("college")
    private String college;
    @SerializedName("work")
    private String work;
    @SerializedName("quickblox_id")
    private String quickbloxId;
    /**
     * Primitive, so a missing is_like reads as 0, while is_matched below is an Integer and stays
     * null when absent.
     */
    @SerializedName("is_like")
    private int isLike;
    @SerializedName("is_matched")
    private Integer isMatched;
    /**
     * The three flags are primitives and read as false when their keys are missing.
     */
    @SerializedName("not_show_age")
    private boolean notShowAge;
    @SerializedName("not_show_distance")
    private boolean notShowDistance;
    @SerializedName("profile_privacy")
    private boolean profilePrivacy;
    /**
     * The list the screens add to, remove from and sort; a profile without images keeps it empty.
     */
    @SerializedName("image_arr")
    private List<ImageUploadModel.Image_Array> images = new ArrayList<>();
    /**
     * Not sent by the server in the profile; the screens copy the response's image_url here.
     */
    private String defaultUrl;

    public ProfileModel() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it; changing one method without
     * the other shifts every later read onto the wrong value.
     */
    protected ProfileModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // readValue pairs with writeValue, which stores a type tag, so a null Integer comes back
        // as null rather than 0.
        this.userAge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.distance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location = in.readString();
        this.aboutMe = in.readString();
        this.gender = in.readString();
        this.interestedIn = in.readString();
        this.dob = in.readString();
        this.college = in.readString();
        this.work = in.readString();
        this.quickbloxId = in.readString();
        this.isLike = in.readInt();
        this.isMatched = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each flag was written as one byte, 1 or 0, and any non-zero byte reads back as true.
        this.notShowAge = in.readByte() != 0;
        this.notShowDistance = in.readByte() != 0;
        this.profilePrivacy = in.readByte() != 0;
        // Fills the list the field initializer already created, which runs before this body;
        // readTypedList needs an existing list to add to.
        in.readTypedList(this.images, ImageUploadModel.Image_Array.CREATOR);
        // defaultUrl travels with the parcel even though the server never sends it, so the copied
        // image URL survives a screen change.
        this.defaultUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getUserAge() {
        return userAge;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getLocation() {
        return location;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public String getDob() {
        return dob;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getQuickbloxId() {
        return quickbloxId;
    }

    public int getIsLike() {
        return isLike;
    }

    public Integer getIsMatched() {
        return isMatched;
    }

    public boolean getNotShowAge() {
        return notShowAge;
    }

    public void setNotShowAge(boolean notShowAge) {
        this.notShowAge = notShowAge;
    }

    public boolean getNotShowDistance() {
        return notShowDistance;
    }

    public void setNotShowDistance(boolean notShowDistance) {
        this.notShowDistance = notShowDistance;
    }

    public boolean getProfilePrivacy() {
        return profilePrivacy;
    }

    public void setProfilePrivacy(boolean profilePrivacy) {
        this.profilePrivacy = profilePrivacy;
    }

    /**
     * Returns the field itself, not a copy, so adding, removing or sorting through it changes this
     * profile.
     */
    public List<ImageUploadModel.Image_Array> getImages() {
        return images;
    }

    public String getDefault_url() {
        return defaultUrl;
    }

    public void setDefault_url(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    @Override
    public int describeContents() {
        // 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeValue rather than writeInt, since writeInt would unbox a null Integer and throw.
        dest.writeValue(this.userAge);
        dest.writeValue(this.distance);
        dest.writeString(this.location);
        dest.writeString(this.aboutMe);
        dest.writeString(this.gender);
        dest.writeString(this.interestedIn);
        dest.writeString(this.dob);
        dest.writeString(this.college);
        dest.writeString(this.work);
        dest.writeString(this.quickbloxId);
        dest.writeInt(this.isLike);
        dest.writeValue(this.isMatched);
        dest.writeByte(this.notShowAge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notShowDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.profilePrivacy ? (byte) 1 : (byte) 0);
        // Each image writes itself through its own writeToParcel; the constructor reads them back
        // with Image_Array.CREATOR.
        dest.writeTypedList(this.images);
        dest.writeString(this.defaultUrl);
    }
}
