/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * told when a user asks to see this user's presence.
 */
package com.quickblox.chat.listeners;

public interface QBSubscriptionListener {
    void subscriptionRequested(int userId);
}
