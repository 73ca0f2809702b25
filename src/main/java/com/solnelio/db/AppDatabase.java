package com.solnelio.db;

import android.arch.b.b.e_2;
import android.arch.b.b.f_2;
import android.content.Context;

public abstract class AppDatabase extends f_2
{
    private static AppDatabase instance;

    /**
     * Built once on the application context, so the static instance holds no activity.
     */
    public static AppDatabase getInstance(final Context context)
    {
        if (null == instance)
        {
            // "notification" is the database file name.
            instance = e_2.a(context.getApplicationContext(), AppDatabase.class, "notification").a().b();
        }
        return instance;
    }

    public abstract NotificationDao notificationDao();

}
