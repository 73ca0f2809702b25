/*
 * Builds the server performers for chat REST operations: each static method constructs the
 * matching performer from its arguments, sets any request builder, parser or parameters, and
 * returns it without running it. The caller decides when and how to execute it.
 */
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.auth.base.BaseService;
import com.quickblox.chat.query.DeleteDialogsPerformer;
import com.quickblox.chat.query.DialogCreatePerformer;
import com.quickblox.chat.query.DialogsPerformer;
import com.quickblox.chat.query.MarkMessagesReadPerformer;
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
     * Only dialog creation attaches
     * DialogResponseParser; the others keep their performer's default parsing.
     */
    public static Performer<QBChatDialog> createChatDialog(QBChatDialog qbChatDialog) {
        DialogCreatePerformer performer = new DialogCreatePerformer(qbChatDialog);
        performer.setParser(new DialogResponseParser());
        return performer;
    }


    /**
     * The paging builder is attached as-is, so its skip and limit values set which slice of the
     * dialog's message history is requested.
     */
    public static Performer<ArrayList<QBChatMessage>>
    getDialogMessages(QBChatDialog dialog, PagedRequestBuilder qbPagedRequestBuilder) {
        MessagesPerformer performer = new MessagesPerformer(dialog);
        performer.setRequestBuilder(qbPagedRequestBuilder);
        return performer;
    }

    /**
     * The sendToChat flag goes unchanged to the performer, which decides what it means for
     * delivery. No parser or builder is set here.
     */
    public static Performer<QBChatMessage> createMessage(QBChatMessage message, boolean sendToChat) {
        return new MessageCreatePerformer(message, sendToChat);
    }


    /**
     * The dialog type and the paging builder both shape one request, so a type filter and a page
     * size can be combined in a single call.
     */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType qbDialogType, PagedRequestBuilder qbPagedRequestBuilder) {
        DialogsPerformer performer = new DialogsPerformer(qbDialogType);
        performer.setRequestBuilder(qbPagedRequestBuilder);
        return performer;
    }

    /**
     * The force flag goes to the performer, and the bundle is sent as request parameters.
     */
    public static Performer<ArrayList<String>> deleteDialogs(ValueList<String> dialogIds, boolean force, Bundle parameters) {
        DeleteDialogsPerformer performer = new DeleteDialogsPerformer(dialogIds, force);
        performer.setParameters(parameters);
        return performer;
    }

    /**
     * Marks the given message ids in one dialog as read. The performer returns no data, so its
     * result type is Void.
     */
    public static Performer<Void> markMessagesRead(String dialogId, ValueList<String> messageIds) {
        return new MarkMessagesReadPerformer(dialogId, messageIds);
    }
}
