/*
 * Room entity row that pairs an integer user id with whether that user's notifications are muted,
 * through plain getters and setters.
 */
package com.solnelio.db;

public class NotificationModel
{
    private int userId;

    private boolean isMute;

    public void setUserId(final int userId)
    {
        this.userId = userId;
    }

    public void setMute(final boolean mute)
    {
        this.isMute = mute;
    }

    public int getUserId()
    {
        return this.userId;
    }

    public boolean isMute()
    {
        return this.isMute;
    }
}
