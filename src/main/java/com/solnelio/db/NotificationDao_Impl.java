package com.solnelio.db;

import android.arch.b.b.f_2;
import android.arch.b.b.i;
import android.database.Cursor;

public class NotificationDao_Impl implements NotificationDao {
  private final f_2 __db;

  private final android.arch.b.b.c_2<NotificationModel> __insertionAdapterOfNotificationModel;

  private final android.arch.b.b.b_2<NotificationModel> __updateAdapterOfNotificationModel;

  public NotificationDao_Impl(f_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationModel = new android.arch.b.b.c_2<NotificationModel>(__db) {
      @Override
      public String a() {
        // INSERT OR REPLACE overwrites the mute flag for an existing user id instead of failing.
        return "INSERT OR REPLACE INTO `NotificationModel`(`user_id`,`isMute`) VALUES (?,?)";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NotificationModel value) {
        stmt.a(1, value.getUserId());
        final int _tmp;
        // The boolean is stored as 1 or 0, and any nonzero value reads back as true.
        _tmp = value.isMute() ? 1 : 0;
        stmt.a(2, _tmp);
      }
    };
    this.__updateAdapterOfNotificationModel = new android.arch.b.b.b_2<NotificationModel>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `NotificationModel` SET `user_id` = ?,`isMute` = ? WHERE `user_id` = ?";
      }
    };
  }

  @Override
  public NotificationModel findByUserId(String userId) {
    final String _sql = "select * from NotificationModel WHERE user_id =?";
    final i _statement = i.a(_sql, 1);
    // A null id binds SQL NULL. Because user_id = NULL never matches, the result is null.
    if (userId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, userId);
    }
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("isMute");
      final NotificationModel _result;
      // Only the first row is read. The primary key allows at most one.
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
      // The cursor and statement are released even if reading throws.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void insert(NotificationModel model) {
    __db.f();
    try {
      __insertionAdapterOfNotificationModel.a(model);
      __db.h();
    } finally {
      // This runs in finally, so it follows the insert even when the insert throws.
      __db.g();
    }
  }
}
