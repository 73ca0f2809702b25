/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * the chat connection under QBChatService, as ChatReconnectManager and PendingMessageTracker read
 * it. The first login sets up ConnectivityMonitor and ChatReconnectManager, which gets the
 * connection listeners' events; losing the network closes the connection on error, logout closes
 * it plainly. In one process each user's connection stays open until that user logs out; the
 * service acts for the user who logged in last.
 */
package com.quickblox.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.ConnectionListener;

public class ChatService implements ConnectivityMonitor.NetworkListener {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** Milliseconds to wait for a reply, set by QBChatService.setDefaultPacketReplyTimeout. */
    static long messageTimeout = 45000;

    private final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private final boolean messageTrackingEnabled = true;
    private ConnectivityMonitor monitor;
    private ChatReconnectManager reconnectManager;
    private Context monitorContext;
    private volatile QBUser user;
    private volatile boolean loggedIn;

    public static ChatService getInstance() {
        return QBChatService.getInstance();
    }

    public static long getMessageTimeout() {
        return messageTimeout;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Allowed while a user is kept to log in again, i.e. until logout. */
    public boolean isReconnectionAllowed() {
        return user != null;
    }

    public boolean isMessageTrackingEnabled() {
        return messageTrackingEnabled;
    }

    public QBUser getUser() {
        return user;
    }

    public Collection<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void reconnect() throws QBResponseException {
        connect(user);
    }

    synchronized void connect(QBUser user) throws QBResponseException {
        Context context = QBSettings.getInstance().getContext();
        if (monitorContext != context) {
            if (monitor != null) {
                monitor.removeListener(this);
                monitor.removeListener(reconnectManager);
                connectionListeners.remove(reconnectManager);
            }
            monitorContext = context;
            monitor = new ConnectivityMonitor(context);
            reconnectManager = new ChatReconnectManager();
            monitor.addListener(this);
            monitor.addListener(reconnectManager);
            connectionListeners.add(reconnectManager);
        }
        if (!monitor.isConnected()) {
            throw new QBResponseException(0, "No network connection");
        }
        QBUser loggedUser = QBServer.copy(user);
        loggedUser.setId(QBServer.chatLogin(user));
        this.user = loggedUser;
        loggedIn = true;
    }

    synchronized void disconnect() {
        QBUser last = user;
        user = null;
        if (loggedIn) {
            loggedIn = false;
            QBServer.chatLogout(last.getId());
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosed();
            }
        }
    }

    @Override
    public synchronized void onNetworkChanged(boolean isConnected) {
        if (!isConnected && loggedIn) {
            loggedIn = false;
            QBServer.chatLogout(user.getId());
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosedOnError(new IOException("Network is unreachable"));
            }
        }
    }
}
