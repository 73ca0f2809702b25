/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * deletes dialogs (forced: for everyone; otherwise from the signed-in user's list) and answers
 * their ids; the Bundle handed in comes back with the answer.
 */
package com.quickblox.chat.query;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;
import com.quickblox.core.util.ValueList;

import java.util.ArrayList;

public class DeleteDialogsPerformer implements Performer<ArrayList<String>> {
    private final ValueList<String> dialogIds;
    private final boolean force;
    private Bundle bundle = new Bundle();

    public DeleteDialogsPerformer(ValueList<String> dialogIds, boolean force) {
        this.dialogIds = dialogIds;
        this.force = force;
    }

    public void setParameters(Bundle parameters) {
        bundle = parameters;
    }

    @Override
    public ArrayList<String> perform() throws QBResponseException {
        return QBServer.deleteDialogs(dialogIds, force);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}
