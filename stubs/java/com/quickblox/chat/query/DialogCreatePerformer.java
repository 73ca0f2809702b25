/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * creates a chat dialog (or gives back the private dialog of the same users).
 */
package com.quickblox.chat.query;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.parser.DialogResponseParser;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;

public class DialogCreatePerformer implements Performer<QBChatDialog> {
    private final QBChatDialog dialog;
    private DialogResponseParser parser;

    public DialogCreatePerformer(QBChatDialog dialog) {
        this.dialog = dialog;
    }

    public void setParser(DialogResponseParser parser) {
        this.parser = parser;
    }

    @Override
    public QBChatDialog perform() throws QBResponseException {
        QBChatDialog created = QBServer.createDialog(dialog);
        return parser != null ? parser.parse(created) : created;
    }
}
