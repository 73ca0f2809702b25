package com.solnelio.utils;

import android.content.Context;

public final class GlideManagers {

    public static AppRequestManager getRequestManager(Context context) {
        // The cast throws ClassCastException if the returned manager is not an AppRequestManager.
        return (AppRequestManager) com.bumptech.glide.e_2.b(context);
    }

    public static AppRequestManager getRequestManager(android.support.v4.app.h fragment) {

        return (AppRequestManager) com.bumptech.glide.e_2.a(fragment);
    }

}
