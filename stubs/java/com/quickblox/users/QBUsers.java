/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * user sign-up, sign-in (the REST session), sign-out, update and look-up.
 */
package com.quickblox.users;

import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.model.QBUser;

public class QBUsers {
    public static Performer<QBUser> signUp(QBUser user) {
        return () -> QBServer.signUp(user);
    }

    public static Performer<QBUser> signIn(QBUser user) {
        return () -> {
            QBUser signedIn = QBServer.signIn(user);
            SubscribeService.subscribeSessionUser();
            return signedIn;
        };
    }

    public static Performer<Void> signOut() {
        return () -> {
            QBServer.signOut();
            return null;
        };
    }

    public static Performer<QBUser> updateUser(QBUser user) {
        return () -> QBServer.updateUser(user);
    }

    public static Performer<QBUser> getUser(int id) {
        return () -> QBServer.getUser(id);
    }
}
