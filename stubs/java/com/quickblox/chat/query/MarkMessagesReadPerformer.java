/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * marks messages of a dialog as read by the signed-in user.
 */
package com.quickblox.chat.query;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;
import com.quickblox.core.util.ValueList;

public class MarkMessagesReadPerformer implements Performer<Void> {
    private final String dialogId;
    private final ValueList<String> messageIds;

    public MarkMessagesReadPerformer(String dialogId, ValueList<String> messageIds) {
        this.dialogId = dialogId;
        this.messageIds = messageIds;
    }

    @Override
    public Void perform() throws QBResponseException {
        QBServer.markRead(dialogId, messageIds);
        return null;
    }
}
