/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * turns a stored dialog into the dialog as the signed-in user sees it: the other occupant as
 * recipient and name, and that user's unread count.
 */
package com.quickblox.chat.parser;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

public class DialogResponseParser {
    public QBChatDialog parse(QBChatDialog dialog) throws QBResponseException {
        int me = QBServer.sessionUserId();
        for (Integer id : dialog.getOccupants()) {
            if (id != me) {
                dialog.setRecipientId(id);
                dialog.setName(QBServer.getUser(id).getFullName());
            }
        }
        dialog.setUnreadMessageCount(QBServer.unreadCount(dialog.getDialogId(), me));
        return dialog;
    }
}
