/*
 * Stand-in for the QuickBlox backend (not served, written from the SDK's callers): one store in
 * the process for all users, chat dialogs and messages, rosters and presence, uploaded files and
 * push events. REST calls act for the user signed in through QBUsers; answers and listener calls
 * reach the app on the main thread.
 */
package com.quickblox.core.server;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QBServer {
    private static final String NOT_FOUND = "Entity you are looking for was not found.";
    private static final String FORBIDDEN = "You don't have appropriate permissions to perform this operation";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    private static final Map<Integer, QBUser> users = new LinkedHashMap<>();
    private static final Map<String, QBChatDialog> dialogs = new LinkedHashMap<>();
    private static final Map<String, List<QBChatMessage>> history = new HashMap<>();
    private static final Map<String, Set<Integer>> deletedFor = new HashMap<>();
    private static final Map<String, Map<QBChatDialogMessageListener, Integer>> messageListeners = new HashMap<>();
    private static final Map<Integer, Set<Integer>> rosters = new HashMap<>();
    private static final Map<Integer, Set<Integer>> confirmed = new HashMap<>();
    private static final Map<Integer, List<QBRosterListener>> rosterListeners = new HashMap<>();
    private static final Map<Integer, QBSubscriptionListener> subscriptionListeners = new HashMap<>();
    private static final Set<Integer> online = new HashSet<>();
    private static final List<QBEvent> events = new ArrayList<>();
    private static final Map<Integer, String> pushTokens = new HashMap<>();
    private static int lastId;
    private static Integer sessionUserId;

    public static void post(Runnable task) {
        main.post(task);
    }

    /** A copy, so that no two users share one object. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        return (T) gson.fromJson(gson.toJson(value), value.getClass());
    }

    public static synchronized QBUser signUp(QBUser user) throws QBResponseException {
        for (QBUser known : users.values()) {
            if (user.getEmail() != null && user.getEmail().equalsIgnoreCase(known.getEmail())) {
                throw new QBResponseException(422, "email has already been taken.");
            }
            if (user.getLogin() != null && user.getLogin().equals(known.getLogin())) {
                throw new QBResponseException(422, "login has already been taken.");
            }
        }
        QBUser stored = copy(user);
        stored.setId(++lastId);
        users.put(stored.getId(), stored);
        return answer(stored);
    }

    public static synchronized QBUser signIn(QBUser user) throws QBResponseException {
        QBUser known = find(user);
        sessionUserId = known.getId();
        return answer(known);
    }

    public static synchronized void signOut() {
        sessionUserId = null;
    }

    public static synchronized QBUser getUser(int id) throws QBResponseException {
        return answer(user(id));
    }

    public static synchronized QBUser updateUser(QBUser user) throws QBResponseException {
        if (!user.getId().equals(sessionUserId())) {
            throw new QBResponseException(403, FORBIDDEN);
        }
        QBUser stored = user(user.getId());
        if (user.getFullName() != null) stored.setFullName(user.getFullName());
        if (user.getEmail() != null) stored.setEmail(user.getEmail());
        if (user.getCustomData() != null) stored.setCustomData(user.getCustomData());
        return answer(stored);
    }

    public static synchronized int sessionUserId() throws QBResponseException {
        if (sessionUserId == null) {
            throw new QBResponseException(401, "Token is required");
        }
        return sessionUserId;
    }

    private static QBUser user(int id) throws QBResponseException {
        QBUser user = users.get(id);
        if (user == null) {
            throw new QBResponseException(404, NOT_FOUND);
        }
        return user;
    }

    /** The user with the given id, else login, else email, and the same password. */
    private static QBUser find(QBUser user) throws QBResponseException {
        for (QBUser known : users.values()) {
            boolean same = user.getId() != null ? user.getId().equals(known.getId())
                    : user.getLogin() != null ? user.getLogin().equals(known.getLogin())
                    : user.getEmail() != null && user.getEmail().equalsIgnoreCase(known.getEmail());
            if (same && user.getPassword() != null && user.getPassword().equals(known.getPassword())) {
                return known;
            }
        }
        throw new QBResponseException(401, "Unauthorized");
    }

    /** The server never sends a password back. */
    private static QBUser answer(QBUser stored) {
        QBUser user = copy(stored);
        user.setPassword(null);
        return user;
    }

    /** Opens the user's chat connection; contacts already online show up at once. */
    public static synchronized int chatLogin(QBUser user) throws QBResponseException {
        int id = find(user).getId();
        if (online.add(id)) {
            presence(id);
        }
        for (Integer contact : set(rosters, id)) {
            tell(id, contact);
        }
        return id;
    }

    public static synchronized void chatLogout(int id) {
        if (online.remove(id)) {
            presence(id);
        }
    }

    public static synchronized void addRosterListener(int owner, QBRosterListener listener) {
        rosterListeners.computeIfAbsent(owner, k -> new ArrayList<>()).add(listener);
    }

    public static synchronized void setSubscriptionListener(int owner, QBSubscriptionListener listener) {
        subscriptionListeners.put(owner, listener);
    }

    public static synchronized boolean rosterContains(int owner, int id) {
        return set(rosters, owner).contains(id);
    }

    /** Puts id into owner's roster (asking id to confirm), or with confirm lets id see owner. */
    public static synchronized void subscribe(int owner, int id, boolean confirm) {
        set(confirm ? confirmed : rosters, owner).add(id);
        if (confirm) {
            tell(id, owner);
            return;
        }
        tell(owner, id);
        QBSubscriptionListener listener = subscriptionListeners.get(id);
        if (listener != null && online.contains(id) && !set(confirmed, id).contains(owner)) {
            post(() -> listener.subscriptionRequested(owner));
        }
    }

    private static void presence(int id) {
        for (Integer watcher : rosterListeners.keySet()) {
            tell(watcher, id);
        }
    }

    /** Gives the watcher's roster listeners the presence of a roster entry who confirmed them. */
    private static void tell(int watcher, int id) {
        if (!online.contains(watcher) || !set(rosters, watcher).contains(id) || !set(confirmed, id).contains(watcher)) {
            return;
        }
        QBPresence presence = new QBPresence(online.contains(id) ? QBPresence.Type.online : QBPresence.Type.offline, id);
        for (QBRosterListener listener : rosterListeners.getOrDefault(watcher, Collections.emptyList())) {
            post(() -> listener.presenceChanged(presence));
        }
    }

    /** A private dialog of the same users is given back instead of a second one. */
    public static synchronized QBChatDialog createDialog(QBChatDialog dialog) throws QBResponseException {
        int me = sessionUserId();
        List<Integer> occupants = new ArrayList<>(dialog.getOccupants());
        if (!occupants.contains(me)) {
            occupants.add(me);
        }
        for (QBChatDialog known : dialogs.values()) {
            if (known.getType() == QBDialogType.PRIVATE && dialog.getType() == QBDialogType.PRIVATE
                    && new HashSet<>(known.getOccupants()).equals(new HashSet<>(occupants))) {
                set(deletedFor, known.getDialogId()).remove(me);
                return copy(known);
            }
        }
        QBChatDialog stored = copy(dialog);
        stored.setDialogId(String.valueOf(++lastId));
        stored.setUserId(me);
        stored.setOccupantsIds(occupants);
        dialogs.put(stored.getDialogId(), stored);
        history.put(stored.getDialogId(), new ArrayList<>());
        return copy(stored);
    }

    /** The signed-in user's dialogs, newest message first; occupantIds, if given, must meet. */
    public static synchronized List<QBChatDialog> getDialogs(QBDialogType type, Collection<Object> occupantIds) throws QBResponseException {
        int me = sessionUserId();
        List<QBChatDialog> found = new ArrayList<>();
        for (QBChatDialog dialog : dialogs.values()) {
            if (dialog.getOccupants().contains(me) && !set(deletedFor, dialog.getDialogId()).contains(me)
                    && (type == null || type == dialog.getType())
                    && (occupantIds == null || !Collections.disjoint(dialog.getOccupants(), occupantIds))) {
                found.add(copy(dialog));
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.getLastMessageDateSent(), a.getLastMessageDateSent()));
        return found;
    }

    public static synchronized ArrayList<String> deleteDialogs(Collection<String> dialogIds, boolean force) throws QBResponseException {
        ArrayList<String> deleted = new ArrayList<>();
        for (String dialogId : dialogIds) {
            occupied(dialogId);
            if (force) {
                dialogs.remove(dialogId);
                history.remove(dialogId);
                messageListeners.remove(dialogId);
            } else {
                set(deletedFor, dialogId).add(sessionUserId());
            }
            deleted.add(dialogId);
        }
        return deleted;
    }

    /** The dialog's history, oldest first. */
    public static synchronized List<QBChatMessage> getMessages(String dialogId) throws QBResponseException {
        occupied(dialogId);
        List<QBChatMessage> found = new ArrayList<>();
        for (QBChatMessage message : history.get(dialogId)) {
            found.add(copy(message));
        }
        return found;
    }

    public static synchronized int unreadCount(String dialogId, int userId) {
        int count = 0;
        for (QBChatMessage message : history.get(dialogId)) {
            if (!message.getReadIds().contains(userId)) {
                count++;
            }
        }
        return count;
    }

    /** Saves the message if asked to, and with sendToChat gives it to the other occupants online. */
    public static synchronized QBChatMessage createMessage(QBChatMessage message, boolean sendToChat) throws QBResponseException {
        QBChatDialog dialog = occupied(message.getDialogId());
        int me = sessionUserId();
        QBChatMessage stored = copy(message);
        stored.setId(String.valueOf(++lastId));
        stored.setSenderId(me);
        if (stored.getDateSent() == 0) {
            stored.setDateSent(System.currentTimeMillis() / 1000);
        }
        stored.getReadIds().add(me);
        if (stored.isSaveToHistory()) {
            history.get(dialog.getDialogId()).add(stored);
            dialog.setLastMessage(stored.getBody());
            dialog.setLastMessageDateSent(stored.getDateSent());
            dialog.setLastMessageUserId(me);
        }
        if (sendToChat) {
            for (Map.Entry<QBChatDialogMessageListener, Integer> entry : messageListeners.getOrDefault(dialog.getDialogId(), Collections.emptyMap()).entrySet()) {
                if (online.contains(entry.getValue()) && entry.getValue() != me) {
                    QBChatMessage delivered = copy(stored);
                    post(() -> entry.getKey().processMessage(dialog.getDialogId(), delivered, me));
                }
            }
        }
        return copy(stored);
    }

    public static synchronized void markRead(String dialogId, Collection<String> messageIds) throws QBResponseException {
        occupied(dialogId);
        int me = sessionUserId();
        for (QBChatMessage message : history.get(dialogId)) {
            if (messageIds.contains(message.getId()) && !message.getReadIds().contains(me)) {
                message.getReadIds().add(me);
            }
        }
    }

    public static synchronized void addMessageListener(String dialogId, Integer owner, QBChatDialogMessageListener listener) {
        messageListeners.computeIfAbsent(dialogId, k -> new LinkedHashMap<>()).put(listener, owner);
    }

    private static QBChatDialog occupied(String dialogId) throws QBResponseException {
        QBChatDialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            throw new QBResponseException(404, NOT_FOUND);
        }
        if (!dialog.getOccupants().contains(sessionUserId())) {
            throw new QBResponseException(403, FORBIDDEN);
        }
        return dialog;
    }

    /**
     * Keeps a copy in the temporary directory (the app's cache directory on Android) and answers
     * its file: URL, which Glide shows; a private file has no public URL.
     */
    public static QBFile upload(File file, boolean isPublic, QBProgressCallback progress) throws QBResponseException {
        int id;
        synchronized (QBServer.class) {
            sessionUserId();
            id = ++lastId;
        }
        // Uploads are written to a local temporary directory and served as a file: URL, whereas
        // the QuickBlox Content API stores them on its own cloud storage and returns remote URLs.
        File stored = new File(new File(System.getProperty("java.io.tmpdir"), "qb-content"), id + "-" + file.getName());
        stored.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                done += read;
                progress.onProgressUpdate((int) (done * 100 / file.length()));
            }
        } catch (IOException e) {
            throw new QBResponseException(422, e.getMessage());
        }
        return new QBFile(id, isPublic ? Uri.fromFile(stored).toString() : null);
    }

    public static synchronized QBEvent createEvent(QBEvent event) throws QBResponseException {
        sessionUserId();
        QBEvent stored = copy(event);
        // Events are only recorded here for getEvents to read back; the QuickBlox backend would
        // deliver them as push notifications to the devices subscribed for these users.
        events.add(stored);
        return copy(stored);
    }

    /** Subscribes the signed-in user's device, by its push token, to push events. */
    public static synchronized void subscribeToPushes(String deviceToken) throws QBResponseException {
        pushTokens.put(sessionUserId(), deviceToken);
    }

    /** The push token a user's pushes go to, or null when the user is not subscribed. */
    public static synchronized String getPushToken(int userId) {
        return pushTokens.get(userId);
    }

    /** The push events created so far, oldest first. */
    public static synchronized List<QBEvent> getEvents() {
        return new ArrayList<>(events);
    }

    private static <K> Set<Integer> set(Map<K, Set<Integer>> map, K key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }
}
