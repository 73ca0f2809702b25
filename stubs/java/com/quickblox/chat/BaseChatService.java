/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the base of the chat services that work on an XMPP connection.
 */
package com.quickblox.chat;

import org.jivesoftware.smack.XMPPConnection;

public abstract class BaseChatService {
    protected final XMPPConnection connection;

    protected BaseChatService(XMPPConnection connection) {
        this.connection = connection;
    }
}
