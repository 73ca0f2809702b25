/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * sends a message in its dialog (saved if it asks to be); with sendToChat the other occupants'
 * message listeners get it too.
 */
package com.quickblox.chat.query;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;

public class MessageCreatePerformer implements Performer<QBChatMessage> {
    private final QBChatMessage message;
    private final boolean sendToChat;

    public MessageCreatePerformer(QBChatMessage message, boolean sendToChat) {
        this.message = message;
        this.sendToChat = sendToChat;
    }

    @Override
    public QBChatMessage perform() throws QBResponseException {
        return QBServer.createMessage(message, sendToChat);
    }
}
