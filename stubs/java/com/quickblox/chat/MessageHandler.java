/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * told when a sent message got no acknowledgement in time.
 */
package com.quickblox.chat;

import org.jivesoftware.smack.packet.Message;

public interface MessageHandler {
    void onMessageTimeout(Message message);
}
