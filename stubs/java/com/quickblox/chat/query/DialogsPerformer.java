/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * a page of the signed-in user's dialogs, with "total_entries" in the answer's Bundle.
 */
package com.quickblox.chat.query;

import android.os.Bundle;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.parser.DialogResponseParser;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.PagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;

import java.util.ArrayList;
import java.util.List;

public class DialogsPerformer implements Performer<ArrayList<QBChatDialog>> {
    private final QBDialogType type;
    private final DialogResponseParser parser = new DialogResponseParser();
    private final Bundle bundle = new Bundle();
    private PagedRequestBuilder requestBuilder;

    public DialogsPerformer(QBDialogType type) {
        this.type = type;
    }

    public void setRequestBuilder(PagedRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    @Override
    public ArrayList<QBChatDialog> perform() throws QBResponseException {
        List<QBChatDialog> dialogs = QBServer.getDialogs(type, requestBuilder.getRule("occupants_ids"));
        bundle.putInt("total_entries", dialogs.size());
        ArrayList<QBChatDialog> page = requestBuilder.page(dialogs);
        for (QBChatDialog dialog : page) {
            parser.parse(dialog);
        }
        return page;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}
