/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a file attached to a chat message (type, uploaded file id, URL).
 */
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBAttachment implements Serializable {
    private String type;
    private String id;
    private String url;

    public QBAttachment(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
