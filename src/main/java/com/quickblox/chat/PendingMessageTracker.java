package com.quickblox.chat;

import com.quickblox.chat.listeners.MessageStatusListener;
import com.quickblox.chat.model.QBChatMessage;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Tracks outgoing chat messages until they are acknowledged or time out. trackMessage stores the
 * XMPP message and its QBChatMessage under the stanza id and schedules a timeout. processPacket
 * passes incoming Message stanzas that match getStanzaFilter to onMessageAcked. That method
 * cancels the timeout, removes the entries and posts processMessageSent to the session's listeners
 * on ChatService.handler. If the timeout fires first, onMessageTimeout removes the entries and
 * posts processMessageFailed instead. The three concurrent maps share the stanza id as key.
 * Whichever path removes the entry first reports the outcome; the other finds nothing and returns.
 * Subclasses supply doSend and findSession.
 */
@Deprecated
public abstract class PendingMessageTracker<CH extends ChatSession> extends BaseChatService implements MessageHandler, StanzaListener {

    /**
     * These three maps are keyed by stanza id and filled together in trackMessage and
     * scheduleTimeout.
     */
    private final Map<String, Message> pendingMessages;
    private final Map<String, QBChatMessage> pendingChatMessages;
    private final Map<String, Future> timeoutFutures;
    private final ScheduledThreadPoolExecutor timeoutExecutor;

    /**
     * Only outgoing messages this filter accepts are recorded. Others get no timeout and no status
     * callbacks.
     */
    private FlexibleStanzaTypeFilter<Message> messageFilter = new ChatMessageTypeFilter();

    public PendingMessageTracker(XMPPConnection connection) {
        super(connection);

        pendingMessages = new ConcurrentHashMap<>();
        pendingChatMessages = new ConcurrentHashMap<>();
        timeoutFutures = new ConcurrentHashMap<>();

        // A single timer thread runs the timeout tasks one after another.
        timeoutExecutor = new ScheduledThreadPoolExecutor(1);
    }

    private void scheduleTimeout(Message message) {
        // The delay is ChatService.getMessageTimeout in milliseconds. The task holds this tracker
        // only through a weak reference.
        ScheduledFuture scheduledFuture = timeoutExecutor.schedule(
                new MessageTimeoutTask(message,
                        PendingMessageTracker.this),
                ChatService.getMessageTimeout(), TimeUnit.MILLISECONDS);

        timeoutFutures.put(message.getStanzaId(), scheduledFuture);
    }

    protected void notifyMessageSent(final CH session, final QBChatMessage chatMessage) {
        final Collection<MessageStatusListener> listeners = session.getMessageStatusListeners();

        // The listener collection is read on the calling thread, but the callbacks run wherever
        // ChatService.handler posts them.
        ChatService.handler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageStatusListener listener : listeners) {
                    listener.processMessageSent(session, chatMessage);
                }
            }
        });
    }

    protected abstract void doSend(QBChatMessage chatMessage, CH chatSession);


    /**
     * The future is always removed from the map. It is cancelled only when interruption is
     * requested; the timeout path passes false because that task is the one running.
     */
    protected void cancelTimeout(String stanzaId, boolean mayInterruptIfRunning) {
        Future future = timeoutFutures.remove(stanzaId);

        if (mayInterruptIfRunning && future != null && !future.isCancelled()) {
            future.cancel(true);
        }
    }

    @Override
    public synchronized void onMessageTimeout(Message message) {
        cancelTimeout(message.getStanzaId(), false);

        Message clientMessage = pendingMessages.remove(message.getStanzaId());
        // A missing entry means the ack path already handled this message, so no failure is
        // reported.
        if (null == clientMessage) {
            return;
        }

        QBChatMessage chatMessage = pendingChatMessages.remove(message.getStanzaId());
        if (null == chatMessage) {
            return;
        }

        // If no session matches the message, the failure is dropped without notifying anyone.
        CH chatSession = findSession(clientMessage);
        if (chatSession != null) {
            notifyMessageFailed(chatSession, chatMessage);
        }
    }


    protected void trackMessage(Message messageXMPP, QBChatMessage chatMessage) {
        // check message is chat message

        if (!ChatService.getInstance().isMessageTrackingEnabled()) {
            return;
        }

        if (messageFilter.accept(messageXMPP)) {
            pendingMessages.put(messageXMPP.getStanzaId(), messageXMPP);
            pendingChatMessages.put(messageXMPP.getStanzaId(), chatMessage);

            scheduleTimeout(messageXMPP);
        }
    }

    /**
     * By default, incoming chat-type messages count as acknowledgements. Subclasses can override
     * this to match other stanzas.
     */
    protected StanzaFilter getStanzaFilter() {
        return MessageTypeFilter.CHAT;
    }


    protected void notifyMessageFailed(final CH session, final QBChatMessage chatMessage) {
        final Collection<MessageStatusListener> listeners = session.getMessageStatusListeners();

        ChatService.handler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageStatusListener listener : listeners) {
                    listener.processMessageFailed(session, chatMessage);
                }
            }
        });
    }

    protected void sendMessage(QBChatMessage chatMessage, CH chatSession) {
        doSend(chatMessage, chatSession);
    }

    protected abstract CH findSession(Message message);

    /**
     * After shutdownNow the executor rejects new work, so a later trackMessage call fails when it
     * schedules. Entries still pending stay in their maps.
     */
    public void shutdown() {
        timeoutFutures.clear();
        timeoutExecutor.shutdownNow();
    }


    protected void onMessageAcked(Message message) {
        String messageId = message.getStanzaId();
        // The timeout is cancelled first, so it cannot also report a failure for an acknowledged
        // message.
        cancelTimeout(messageId, true);

        Message clientMessage = pendingMessages.remove(messageId);
        if (null == clientMessage) {
            return;
        }

        QBChatMessage chatMessage = pendingChatMessages.remove(messageId);
        if (null == chatMessage) {
            return;
        }

        CH chatSession = findSession(clientMessage);
        if (chatSession != null) {
            notifyMessageSent(chatSession, chatMessage);
        }
    }


    @Override
    public void processPacket(Stanza packet) {
        // Stanzas that are not Message instances are ignored before the filter is consulted.
        if (!(packet instanceof Message)) {
            return;
        }
        if (getStanzaFilter().accept(packet)) {
            onMessageAcked((Message) packet);
        }
    }

    private static class MessageTimeoutTask implements Runnable {
        private Message message;
        /**
         * If the tracker has been garbage collected before the timeout, the task does nothing.
         */
        WeakReference<MessageHandler> handlerRef;

        public MessageTimeoutTask(Message message, MessageHandler handler) {
            this.message = message;
            this.handlerRef = new WeakReference<MessageHandler>(handler);
        }

        @Override
        public void run() {
            MessageHandler handler = handlerRef.get();
            if (handler != null) {
                handler.onMessageTimeout(message);
            }
        }
    }
}
