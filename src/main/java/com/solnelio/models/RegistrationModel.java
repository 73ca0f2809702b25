/*
 * Carries sign-up and profile data both as a Gson request body and as a Parcelable passed between
 * Android components. Gson maps each field to the JSON key in its @SerializedName. The Parcel
 * constructor and writeToParcel copy the same fields one by one in a fixed order. The two paths
 * share state only through the fields, so a field added for the server must also be added to both
 * parcel methods to survive an Intent or saved state.
 */
package com.solnelio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegistrationModel implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances. Both callbacks delegate to the
     * helpers below, which call the protected Parcel constructor or allocate an array.
     */
    public static final Creator<RegistrationModel> CREATOR = new Creator<RegistrationModel>() {
        @Override
        public RegistrationModel createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public RegistrationModel[] newArray(int size) {
            return createArray(size);
        }

        // createArray returns an array of nulls of the requested length, so size 3 gives three
        // null slots.
        public RegistrationModel parseParcel(Parcel source) {
            return new RegistrationModel(source);
        }

        public RegistrationModel[] createArray(int size) {
            return new RegistrationModel[size];
        }
    };
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    /**
     * dob, gender, location and the coordinates are plain strings, and nothing here checks their
     * format.
     */
    @SerializedName("dob")
    private String dob;
    @SerializedName("gender")
    private String gender;
    @SerializedName("location")
    private String location;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    /**
     * Numeric settings are boxed Integers, so an unset value stays null and default Gson leaves it
     * out instead of sending 0.
     */
    @SerializedName("min_age")
    private Integer minAge;
    @SerializedName("max_age")
    private Integer maxAge;
    @SerializedName("max_distance")
    private Integer maxDistance;
    @SerializedName("interested_in")
    private String interestedIn;
    @SerializedName("college")
    private String college;
    @SerializedName("work")
    private String work;
    @SerializedName("about_me")
    private String aboutMe;
    @SerializedName("device_token")
    private String deviceToken;
    @SerializedName("fb_access_token")
    private String fbAccessToken;
    /**
     * These defaults apply when the no-arg constructor runs, which Gson also uses. So JSON without
     * "device_type" or "isFromFb" still yields 1 and false.
     */
    @SerializedName("device_type")
    private Integer deviceType = 1;
    @SerializedName("quickblox_id")
    private Integer quickbloxId;
    @SerializedName("fk_relationshipIntent_id")
    private Integer fkRelationshipIntentId;
    @SerializedName("sign_up_method")
    private Integer signUpMethod;
    /**
     * Unlike the snake_case keys above, these two keys are camelCase as written.
     */
    @SerializedName("isFromFb")
    private boolean fromFb = false;
    @SerializedName("fbImage")
    private String fbImage;

    /**
     * Empty constructor for Gson and for callers that fill the object through setters.
     */
    public RegistrationModel() {
    }

    /**
     * Reads must follow writeToParcel exactly: eight strings, three boxed ints, six strings, then
     * deviceType, signUpMethod, quickbloxId and fkRelationshipIntentId, the flag byte and fbImage.
     * This order differs from the field declarations, so use writeToParcel as the reference. A
     * mismatch shifts every later read.
     */
    protected RegistrationModel(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.dob = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        // readValue returns the boxed Integer or null, matching writeValue, so a null age survives
        // the round trip.
        this.minAge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxAge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxDistance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.interestedIn = in.readString();
        this.college = in.readString();
        this.work = in.readString();
        this.aboutMe = in.readString();
        this.deviceToken = in.readString();
        this.fbAccessToken = in.readString();
        // deviceType is overwritten here, so a null written on the sending side replaces the
        // default 1.
        this.deviceType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.signUpMethod = (Integer) in.readValue(Integer.class.getClassLoader());
        this.quickbloxId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fkRelationshipIntentId = (Integer) in.readValue(Integer.class.getClassLoader());
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        this.fromFb = in.readByte() != 0;
        this.fbImage = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Integer getMinAge() {
        return minAge;
    }

    public void setMinAge(Integer minAge) {
        this.minAge = minAge;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public Integer getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Integer maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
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

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFb_access_token() {
        return fbAccessToken;
    }

    public void setFb_access_token(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getQuickblox_id() {
        return quickbloxId;
    }

    public void setQuickblox_id(Integer quickbloxId) {
        this.quickbloxId = quickbloxId;
    }

    public Integer getFk_relationshipIntent_id() {
        return fkRelationshipIntentId;
    }

    public void setFk_relationshipIntent_id(Integer fkRelationshipIntentId) {
        this.fkRelationshipIntentId = fkRelationshipIntentId;
    }

    public Integer getSignUpMethod() {
        return signUpMethod;
    }

    public void setSignUpMethod(Integer signUpMethod) {
        this.signUpMethod = signUpMethod;
    }

    public boolean isFromFb() {
        return fromFb;
    }

    public void setFromFb(boolean fromFb) {
        this.fromFb = fromFb;
    }

    public String getFbImage() {
        return fbImage;
    }

    public void setFbImage(String fbImage) {
        this.fbImage = fbImage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back, so change both
        // together.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.dob);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeValue(this.minAge);
        dest.writeValue(this.maxAge);
        dest.writeValue(this.maxDistance);
        dest.writeString(this.interestedIn);
        dest.writeString(this.college);
        dest.writeString(this.work);
        dest.writeString(this.aboutMe);
        dest.writeString(this.deviceToken);
        dest.writeString(this.fbAccessToken);
        dest.writeValue(this.deviceType);
        dest.writeValue(this.signUpMethod);
        dest.writeValue(this.quickbloxId);
        dest.writeValue(this.fkRelationshipIntentId);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.fromFb ? (byte) 1 : (byte) 0);
        dest.writeString(fbImage);
    }
}
