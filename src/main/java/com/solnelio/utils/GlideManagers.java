/*
 * Casts Glide.with's request manager for a context or support fragment to AppRequestManager; any
 * other returned type throws ClassCastException.
 */
package com.solnelio.utils;

import android.content.Context;

public final class GlideManagers {

    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static AppRequestManager getRequestManager(android.support.v4.app.Fragment fragment) {

        return (AppRequestManager) com.bumptech.glide.Glide.with(fragment);
    }

}
