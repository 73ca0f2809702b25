/*
 * The request body for upload_images: a user id plus a list of image entries, each with an order
 * number and an image name, which Gson writes under the serialized names. Only the entries are
 * Parcelable; the outer class is not.
 */
package com.solnelio.models.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadModel {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("image_arr")
    private List<Image_Array> imageArrayList = new ArrayList<>();

    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public List<Image_Array> getImage_arrayList() {
        return imageArrayList;
    }

    public static class Image_Array implements Parcelable {

        public static final Creator<Image_Array> CREATOR = new Creator<Image_Array>() {
            @Override
            public Image_Array createFromParcel(Parcel source) {
                return new Image_Array(source);
            }

            @Override
            public Image_Array[] newArray(int size) {
                return new Image_Array[size];
            }
        };

        @SerializedName("order_number")
        private int orderNumber;

        @SerializedName("image_name")
        private String imageName;

        public Image_Array() {
        }

        /**
         * Reads the order number first and then the name, matching writeToParcel.
         */
        protected Image_Array(Parcel in) {
            this.orderNumber = in.readInt();
            this.imageName = in.readString();
        }

        public int getOrder_number() {
            return orderNumber;
        }

        public void setOrder_number(int orderNumber) {
            this.orderNumber = orderNumber;
        }

        public String getImage_name() {
            return imageName;
        }

        public void setImage_name(String imageName) {
            this.imageName = imageName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.orderNumber);
            dest.writeString(this.imageName);
        }
    }
}
