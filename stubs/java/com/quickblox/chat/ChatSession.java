/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a chat whose sent messages are tracked; its listeners hear whether each was sent or failed.
 */
package com.quickblox.chat;

import com.quickblox.chat.listeners.MessageStatusListener;

import java.util.Collection;

public interface ChatSession {
    Collection<MessageStatusListener> getMessageStatusListeners();
}
