package com.solnelio.db;

import android.arch.b.b.d_2;
import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile NotificationDao _notificationDao;

  @Override
  protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
    // The same hash is written into room_master_table and passed at the end. Both copies must stay
    // identical.
    h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void a(android.arch.b.a.b_2 _db) {
        // Drops the only table, losing every stored mute setting.
        _db.c("DROP TABLE IF EXISTS `NotificationModel`");
      }

      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // user_id is the primary key, so each user has at most one row. isMute is stored as 0 or
        // 1.
        _db.c("CREATE TABLE IF NOT EXISTS `NotificationModel` (`user_id` INTEGER NOT NULL, `isMute` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c940d2c1fe02e21b0b5eeb810369e8b8\")");
      }

      @Override
      public void c(android.arch.b.a.b_2 _db) {
        // The opened database is stored before the callbacks are told about it.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.b != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.b.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.b.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void d(android.arch.b.a.b_2 _db) {
        if (AppDatabase_Impl.this.b != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.b.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.b.get(_i).a(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsNotificationModel = new HashMap<String, android.arch.b.b.b.a_2.a_3>(2);
        // The last argument is the column's primary key position: 1 for user_id, 0 for a column
        // outside the key.
        _columnsNotificationModel.put("user_id", new android.arch.b.b.b.a_2.a_3("user_id", "INTEGER", true, 1));
        _columnsNotificationModel.put("isMute", new android.arch.b.b.b.a_2.a_3("isMute", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysNotificationModel = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesNotificationModel = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoNotificationModel = new android.arch.b.b.b.a_2("NotificationModel", _columnsNotificationModel, _foreignKeysNotificationModel, _indicesNotificationModel);
        final android.arch.b.b.b.a_2 _existingNotificationModel = android.arch.b.b.b.a_2.a(_db, "NotificationModel");
        // Opening stops with IllegalStateException if the table on disk differs from these
        // columns, instead of running against a mismatched table.
        if (! _infoNotificationModel.equals(_existingNotificationModel)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationModel(com.solnelio.db.NotificationModel).\n"
                  + " Expected:\n" + _infoNotificationModel + "\n"
                  + " Found:\n" + _existingNotificationModel);
        }
      }
    }, "c940d2c1fe02e21b0b5eeb810369e8b8");
    final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected d_2 c() {
    return new d_2(this, "NotificationModel");
  }

  @Override
  public NotificationDao notificationDao() {
    // The volatile field lets later calls skip the lock once the DAO exists. The second check
    // inside the lock keeps it to a single instance.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
