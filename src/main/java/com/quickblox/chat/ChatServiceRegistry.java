/*
 * Holds a static map from XMPP connections to registry instances with weak keys. The constructor
 * gives the base service no connection.
 */
package com.quickblox.chat;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.XMPPConnection;

/*
 *  Registry of instances per XMPP connection.
 */

public class ChatServiceRegistry extends BaseChatService {
    private static final Map<XMPPConnection, ChatServiceRegistry> instances =
            new WeakHashMap<>();
    private static final String TAG = ChatServiceRegistry.class.getSimpleName();

    protected ChatServiceRegistry() {
        super(null);
    }
}
