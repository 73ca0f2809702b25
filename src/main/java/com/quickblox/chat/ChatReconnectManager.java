/*
 * Reconnects the chat connection automatically after it drops with an error or after the network
 * comes back. Both events cancel any running ReconnectTask and submit a new one to a single-thread
 * executor. The task counts down a delay one second at a time, reports the remaining seconds to
 * the connection listeners, then calls ChatService.reconnect. It repeats with growing delays until
 * shouldReconnect turns false or the thread is interrupted. The volatile closed flag is shared
 * between the listener callbacks and the executor thread.
 */
package com.quickblox.chat;

import com.quickblox.core.util.Logger;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 *  Chat reconnection manager
 *  Provides automatic reconnection:
 *  reconnect with random number of seconds.
 <pre>
    1-7 times: 10 seconds
    8-13 times: (random 5-15 seconds) X6
    14+ times: (random 5-15 seconds) X6 X5
 </pre>
 */

public class ChatReconnectManager  extends AbstractConnectionListener implements ConnectivityMonitor.NetworkListener {
    /**
     * With one worker thread, a new task only starts once the cancelled one has left its loop.
     */
    private ExecutorService executor;
    private Future<?> reconnectFuture;
    /**
     * This is set to true by a normal close, which stops reconnecting. An error close clears it
     * again.
     */
    private volatile boolean closed;

    ChatReconnectManager() {
        executor = Executors.newSingleThreadExecutor();
        closed = false;
    }


    /**
     * All three must hold: the connection was not closed on purpose, the user is not logged in,
     * and ChatService still allows reconnection. The task rechecks this before every step.
     */
    private boolean shouldReconnect() {
        ChatService chat = ChatService.getInstance();
        return !closed && !chat.isLoggedIn() && chat.isReconnectionAllowed();
    }

    /**
     * Start reconnection task.
     */
    protected synchronized void startReconnect(){
        // This replaces reconnectFuture without cancelling the old task, so the callers here call
        // cancelReconnect first.
        reconnectFuture = executor.submit(new ReconnectTask());
    }


    /**
     * Listeners get no countdown once reconnection is no longer wanted, for example after login
     * has succeeded.
     */
    protected void notifyReconnectingIn(int seconds) {
        if (shouldReconnect()) {
            for (ConnectionListener connectionListener : ChatService.getInstance().getConnectionListeners()) {
                connectionListener.reconnectingIn(seconds);
            }
        }
    }

    /**
     * Unlike the countdown, this checks only whether reconnection is allowed, so a failure is
     * still reported after a normal close.
     */
    protected void notifyReconnectionFailed(Exception e) {
        if (ChatService.getInstance().isReconnectionAllowed()) {
            for (ConnectionListener connectionListener : ChatService.getInstance().getConnectionListeners()) {
                connectionListener.reconnectionFailed(e);
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        Logger.log("connectivityChanged to " + isConnected);
        // Only a change to connected restarts the task. Losing the network leaves any running task
        // counting down.
        if (shouldReconnect()) {
            if (isConnected){
                cancelReconnect();
                startReconnect();
            }
        }
    }

    synchronized void cancelReconnect() {
        if(null != reconnectFuture) {
            // Cancelling with interruption sets the task thread's interrupt flag. Both loops in
            // run check that flag and stop.
            reconnectFuture.cancel(true);
        }
    }

    @Override
    public void connectionClosed() {
        closed = true;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Clearing the flag lets shouldReconnect pass even if an earlier normal close had set it.
        closed = false ;

        if (e instanceof XMPPException.StreamErrorException) {
            StreamError streamError = ((XMPPException.StreamErrorException) e).getStreamError();
            // Don't reconnect in case of conflict
            if (StreamError.Condition.conflict == streamError.getCondition()) {
                return;
            }
        }

        if (shouldReconnect()) {
            cancelReconnect();
            startReconnect();
        }
    }

    class ReconnectTask implements Runnable {
        /**
         * This base of 5 to 15 seconds is drawn once per task. A restarted task draws a new base
         * and starts its attempt count again at zero.
         */
        private int baseDelay = new Random().nextInt(11) + 5;
        private int attempts = 0;

        /**
         * With base 8, attempts 1 to 7 wait 10 s, attempts 8 to 13 wait 48 s, and attempt 14
         * onward waits 240 s.
         */
        private int nextDelay() {
            attempts++;
            if (attempts > 13) {
                return baseDelay * 6 * 5;
            }

            if (attempts > 7) {
                return baseDelay * 6;
            }
            return 10;
        }

        @Override
        public void run() {
            Logger.log("Starting reconnect");
            while (shouldReconnect() && !Thread.currentThread().isInterrupted()) {
                int timeDelay = nextDelay();

                // After each one-second sleep the remaining count is reported. A 10 s delay
                // therefore reports 9, 8, and so on down to 0 before the reconnect.
                while (shouldReconnect() && timeDelay > 0 && !Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                        timeDelay--;
                        notifyReconnectingIn(timeDelay);

                    } catch (InterruptedException e) {
                        // Restore the interrupted status
                        Thread.currentThread().interrupt();
                        notifyReconnectionFailed(e);
                    }
                }

                // A cancelled task returns here without trying one last reconnect.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                try {
                    // The state may have changed during the countdown, so it is checked again
                    // before calling reconnect.
                    if (shouldReconnect()) {
                        ChatService.getInstance().reconnect();
                    }
                } catch (Exception e) {
                    // A failed attempt is reported, and the outer loop moves on to the next,
                    // possibly longer, delay.
                    notifyReconnectionFailed(e);
                }
            }
        }
    }
}
