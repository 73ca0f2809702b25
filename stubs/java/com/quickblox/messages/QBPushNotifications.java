/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * creates push events, which the backend keeps.
 */
package com.quickblox.messages;

import com.quickblox.core.server.Performer;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {
    public static Performer<QBEvent> createEvent(QBEvent event) {
        return () -> QBServer.createEvent(event);
    }
}
