/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * accepts the XMPP messages of type chat.
 */
package com.quickblox.chat;

import org.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class ChatMessageTypeFilter extends FlexibleStanzaTypeFilter<Message> {
    @Override
    protected boolean acceptSpecific(Message message) {
        return message.getType() == Message.Type.chat;
    }
}
