/*
 * Gson model for a static content page with an id, an intent string, a page type and the page
 * content.
 */
package com.solnelio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StaticPageModel {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("intent")
    private String intent;

    @Expose
    @SerializedName("page_type")
    private String pageType;

    @Expose
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getPage_type() {
        return pageType;
    }

    public void setPage_type(String page_type) {
        this.pageType = page_type;
    }

    /**
     * Returns the intent value, or null when the JSON had none, so anything that prints this
     * object shows only that field.
     */
    @Override
    public String toString() {
        return intent;
    }
}
