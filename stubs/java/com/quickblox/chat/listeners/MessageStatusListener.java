/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * told whether a tracked message was sent (acknowledged) or failed (timed out); PendingMessageTracker
 * calls it.
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.ChatSession;
import com.quickblox.chat.model.QBChatMessage;

public interface MessageStatusListener {
    void processMessageSent(ChatSession session, QBChatMessage message);

    void processMessageFailed(ChatSession session, QBChatMessage message);
}
