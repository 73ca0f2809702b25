/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the roster of the user logged into chat. A user sees the presence of those in the roster who
 * confirmed the subscription.
 */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.core.server.QBServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class QBRoster {
    public enum SubscriptionMode {
        mutual
    }

    private final int userId;

    QBRoster(int userId, QBSubscriptionListener subscriptionListener) {
        this.userId = userId;
        QBServer.setSubscriptionListener(userId, subscriptionListener);
    }

    public void addRosterListener(QBRosterListener listener) {
        QBServer.addRosterListener(userId, listener);
    }

    public boolean contains(int id) {
        return QBServer.rosterContains(userId, id);
    }

    /**
     * Ignores groups, whereas the SDK's roster, like Smack's, puts the new entry into them.
     */
    public void createEntry(int id, String[] groups) throws XMPPException, SmackException.NotLoggedInException,
            SmackException.NotConnectedException, SmackException.NoResponseException {
        QBServer.subscribe(userId, id, false);
    }

    public void subscribe(int id) throws SmackException.NotConnectedException {
        QBServer.subscribe(userId, id, false);
    }

    /** Lets the user see this user's presence. */
    public void confirmSubscription(int id) throws SmackException.NotConnectedException {
        QBServer.subscribe(userId, id, true);
    }
}
