/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the kind of an event.
 */
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
