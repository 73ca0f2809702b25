/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the chat service: settings, login and logout, the roster.
 */
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.users.model.QBUser;

public class QBChatService extends ChatService {
    private static final QBChatService instance = new QBChatService();
    private static ConfigurationBuilder configuration = new ConfigurationBuilder();
    private static long autoSendPresenceInterval;

    public static QBChatService getInstance() {
        return instance;
    }

    /**
     * Kept but never read here, whereas in the QuickBlox SDK this builder sets up the chat
     * connection's socket timeout and keep-alive.
     */
    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configuration = builder;
    }

    /**
     * Stored only, so no presence is sent on a timer, unlike the SDK.
     */
    public static void setDefaultAutoSendPresenceInterval(long seconds) {
        autoSendPresenceInterval = seconds;
    }

    public static void setDefaultPacketReplyTimeout(int milliseconds) {
        messageTimeout = milliseconds;
    }

    public void login(QBUser user, QBEntityCallback<Void> callback) {
        try {
            connect(user);
            QBServer.post(() -> callback.onSuccess(null, new Bundle()));
        } catch (QBResponseException e) {
            QBServer.post(() -> callback.onError(e));
        }
    }

    public void logout(QBEntityCallback<Void> callback) {
        disconnect();
        QBServer.post(() -> callback.onSuccess(null, new Bundle()));
    }

    /** Null while not logged in. */
    public QBRoster getRoster(QBRoster.SubscriptionMode mode, QBSubscriptionListener subscriptionListener) {
        return isLoggedIn() ? new QBRoster(getUser().getId(), subscriptionListener) : null;
    }

    public static class ConfigurationBuilder {
        private int socketTimeout;
        private boolean keepAlive;

        public ConfigurationBuilder setSocketTimeout(int seconds) {
            socketTimeout = seconds;
            return this;
        }

        public ConfigurationBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }
    }
}
