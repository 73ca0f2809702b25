/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a user's presence as a roster listener gets it.
 */
package com.quickblox.chat.model;

public class QBPresence {
    public enum Type {
        online, offline
    }

    private final Type type;
    private final Integer userId;

    public QBPresence(Type type, Integer userId) {
        this.type = type;
        this.userId = userId;
    }

    public Type getType() {
        return type;
    }

    public Integer getUserId() {
        return userId;
    }
}
