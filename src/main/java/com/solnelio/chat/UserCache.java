/*
 * Holds QuickBlox users by integer id in one shared, lazily created instance; getUser returns null
 * for unknown ids and putUser overwrites any earlier entry for the id.
 */
package com.solnelio.chat;

import com.quickblox.users.model.QBUser;

import java.util.HashMap;

class UserCache {

    HashMap<Integer, QBUser> users;
    static UserCache instance;

    UserCache() {
        users = new HashMap<>();
    }

    public static UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;

    }

    public QBUser getUser(Integer user_id) {
        if (users.get(user_id) != null) {
            return users.get(user_id);
        }
        return null;
    }

   public void putUser(int user_id, QBUser user) {
        users.put(user_id, user);
    }
}
