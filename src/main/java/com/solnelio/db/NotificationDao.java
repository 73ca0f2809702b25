/*
 * Room access interface for reading and saving a user's notification mute setting.
 */
package com.solnelio.db;

public interface NotificationDao
{
    NotificationModel findByUserId(final String userId);

    void insert(final NotificationModel model);
}
