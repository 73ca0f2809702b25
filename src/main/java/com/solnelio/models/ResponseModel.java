/*
 * Extends the common response with a typed payload read from the JSON key "data".
 */
package com.solnelio.models;

import com.google.gson.annotations.SerializedName;

public class ResponseModel<T> extends CommanResponse {

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
