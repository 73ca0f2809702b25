/*
 * Reports network connectivity changes to registered listeners. The constructor registers a
 * receiver for the connectivity broadcast. Each broadcast queries the active network once and
 * passes that one result to every listener. Listeners are kept in a copy-on-write set, so they can
 * be added or removed while a broadcast is being dispatched without affecting the running
 * iteration.
 */
package com.quickblox.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quickblox.core.util.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectivityMonitor {
    private final Context context;
    /**
     * This flag stops registerReceiver from registering the same receiver twice with the context.
     */
    private boolean receiverRegistered;
    private final ConnectivityManager connectivityManager;
    private final ConnectivityReceiver receiver;
    private final Set<NetworkListener> listeners;
    private String tag = ConnectivityMonitor.class.getCanonicalName();

    public ConnectivityMonitor(Context context) {
        // The receiver is registered on the application context, so the registration is not tied
        // to the lifetime of the caller's component.
        this.context = context.getApplicationContext();
        listeners = new CopyOnWriteArraySet<>();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        receiver = new ConnectivityReceiver();
        registerReceiver(receiver);
    }

    private void registerReceiver(ConnectivityReceiver receiver) {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, and the result is false.
        return info != null && info.isConnected();
    }

    public boolean hasListener(NetworkListener listener) {
        return listeners.contains(listener);
    }

    public void addListener(NetworkListener listener) {
        Logger.log("register network listener");
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        Logger.log("unregister network listener");
        listeners.remove(listener);
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read from ConnectivityManager, not from the broadcast intent. All
            // listeners in one dispatch see the same value.
            boolean connected = isConnected();

            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(connected);
            }
        }
    }

    /**
     * This is called on each connectivity broadcast with the current state, which may match the
     * previous one.
     */
    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected);
    }
}
