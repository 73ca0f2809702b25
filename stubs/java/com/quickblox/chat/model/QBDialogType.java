/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the kind of a chat dialog.
 */
package com.quickblox.chat.model;

public enum QBDialogType {
    PRIVATE
}
