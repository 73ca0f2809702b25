/*
 * Room database for the per-user notification mute table, reached through one lazily created
 * instance.
 */
package com.solnelio.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class AppDatabase extends RoomDatabase
{
    private static AppDatabase instance;

    public static AppDatabase getInstance(final Context context)
    {
        if (null == instance)
        {
            // Uses the application context so the instance holds no activity.
            // allowMainThreadQueries permits DAO calls on the UI thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "notification").allowMainThreadQueries().build();
        }
        return instance;
    }

    public abstract NotificationDao notificationDao();

}
