/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a page of a dialog's history, by date sent (newest first with sortDesc). The messages it returns
 * are marked read for the signed-in user.
 */
package com.quickblox.chat.query;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.PagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesPerformer implements Performer<ArrayList<QBChatMessage>> {
    private final QBChatDialog dialog;
    private PagedRequestBuilder requestBuilder;

    public MessagesPerformer(QBChatDialog dialog) {
        this.dialog = dialog;
    }

    public void setRequestBuilder(PagedRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    @Override
    public ArrayList<QBChatMessage> perform() throws QBResponseException {
        List<QBChatMessage> messages = QBServer.getMessages(dialog.getDialogId());
        Collections.sort(messages, (a, b) -> Long.compare(a.getDateSent(), b.getDateSent()));
        if ("date_sent".equals(requestBuilder.getSortDesc())) {
            Collections.reverse(messages);
        }
        ArrayList<QBChatMessage> page = requestBuilder.page(messages);
        List<String> ids = new ArrayList<>();
        for (QBChatMessage message : page) {
            ids.add(message.getId());
        }
        QBServer.markRead(dialog.getDialogId(), ids);
        return page;
    }
}
