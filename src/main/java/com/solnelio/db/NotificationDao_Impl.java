/*
 * Implements NotificationDao on the Room database. findByUserId runs a one-parameter select and
 * maps the first row to a NotificationModel. insert writes through a prepared insertion adapter
 * inside a transaction. Booleans are stored as 1 or 0, and any nonzero value reads back as true.
 */
package com.solnelio.db;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class NotificationDao_Impl implements NotificationDao {
  private final RoomDatabase __db;

  private final android.arch.persistence.room.EntityInsertionAdapter<NotificationModel> __insertionAdapterOfNotificationModel;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<NotificationModel> __updateAdapterOfNotificationModel;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationModel = new android.arch.persistence.room.EntityInsertionAdapter<NotificationModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an existing user_id overwrites that row, so insert also works
        // as an update.
        return "INSERT OR REPLACE INTO `NotificationModel`(`user_id`,`isMute`) VALUES (?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, NotificationModel value) {
        stmt.bindLong(1, value.getUserId());
        final int _tmp;
        _tmp = value.isMute() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__updateAdapterOfNotificationModel = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<NotificationModel>(__db) {
      @Override
      public String createQuery() {
        // Matches the row by the model's own user id, which is bound to both the SET and the WHERE
        // placeholders.
        return "UPDATE OR ABORT `NotificationModel` SET `user_id` = ?,`isMute` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, NotificationModel value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.isMute() ? 1 : 0);
        stmt.bindLong(3, value.getUserId());
      }
    };
  }

  @Override
  public NotificationModel findByUserId(String userId) {
    final String _sql = "select * from NotificationModel WHERE user_id =?";
    // Takes a pooled statement sized for one argument. It is released in the finally block after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds SQL NULL, which matches no row, so the result is null.
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("isMute");
      final NotificationModel _result;
      // Only the first row is read; with user_id as primary key there is at most one. When no row
      // matches, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new NotificationModel();
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final boolean _tmpIsMute;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMute);
        _tmpIsMute = _tmp != 0;
        _result.setMute(_tmpIsMute);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(NotificationModel model) {
    // The transaction makes the insert atomic. It is rolled back if the adapter throws before
    // setTransactionSuccessful.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
