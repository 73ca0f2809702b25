package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.auth.base.BaseService;
import com.quickblox.chat.query.ChatStringsPerformer;
import com.quickblox.chat.query.DeleteDialogPerformer;
import com.quickblox.chat.query.DialogCreatePerformer;
import com.quickblox.chat.query.DialogsPerformer;
import com.quickblox.chat.query.MessageCreatePerformer;
import com.quickblox.chat.query.MessagesPerformer;
import com.quickblox.chat.parser.DialogResponseParser;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.PagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.core.util.ValueList;

import java.util.ArrayList;

public class ChatPerformerFactory extends BaseService {


    /**
     * Overloads share one name and differ only by parameter types. Only dialog creation attaches
     * DialogResponseParser; the others keep their performer's default parsing.
     */
    public static Performer<QBChatDialog> a(QBChatDialog qbChatDialog) {
        DialogCreatePerformer performer = new DialogCreatePerformer(qbChatDialog);
        performer.setParser(new DialogResponseParser());
        return performer;
    }


    /**
     * The paged builder carries paging for messages of the given dialog.
     */
    public static Performer<ArrayList<QBChatMessage>>
    a(QBChatDialog dialog, PagedRequestBuilder qbPagedRequestBuilder) {
        MessagesPerformer performer = new MessagesPerformer(dialog);
        performer.setRequestBuilder(qbPagedRequestBuilder);
        return performer;
    }

    public static Performer<QBChatMessage> a(QBChatMessage message, boolean markable) {
        return new MessageCreatePerformer(message, markable);
    }


    /**
     * Lists dialogs filtered by type, with paging from the builder.
     */
    public static Performer<ArrayList<QBChatDialog>> a(QBDialogType qbDialogType, PagedRequestBuilder qbPagedRequestBuilder) {
        DialogsPerformer performer = new DialogsPerformer(qbDialogType);
        performer.setRequestBuilder(qbPagedRequestBuilder);
        return performer;
    }

    /**
     * The create flag goes to the performer, and the bundle is sent as request parameters.
     */
    public static Performer<ArrayList<String>> a(ValueList<String> parser, boolean create, Bundle parameters) {
        ChatStringsPerformer performer = new ChatStringsPerformer(parser, create);
        performer.setParameters(parameters);
        return performer;
    }

    public static Performer<Void> a(String dialogId, ValueList<String> parser) {
        return new DeleteDialogPerformer(dialogId, parser);
    }
}
