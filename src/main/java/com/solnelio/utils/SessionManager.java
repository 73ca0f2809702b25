/*
 * Holds only the context given to its constructor, and has no behaviour of its own.
 */
package com.solnelio.utils;

import android.content.Context;

/**
 * Session of the signed-in user. BaseActivity creates one per screen; the stored user itself is
 * read through PreferencesHelper.
 */
public class SessionManager {

    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }
}
