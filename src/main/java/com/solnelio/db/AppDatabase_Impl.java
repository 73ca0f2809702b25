/*
 * Room implementation of AppDatabase. It declares schema version 1, creates the NotificationModel
 * table and Room's master table, checks the on-disk table shape after migrations, and supplies the
 * DAO. createOpenHelper wraps a RoomOpenHelper delegate in a SupportSQLiteOpenHelper built from
 * the configuration's factory and name. The delegate's onCreate and onOpen forward to any
 * registered callbacks. The DAO is built once and shared, and clearAllTables empties the table off
 * the main thread.
 */
package com.solnelio.db;

import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile, so the double-checked creation in notificationDao hands a fully built DAO to other
   * threads.
   */
  private volatile NotificationDao _notificationDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The 1 is the schema version. The identity string passed at the end is checked against the
    // one recorded in room_master_table when the database opens.
    RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `NotificationModel`");
      }

      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // user_id is the primary key, so each user has at most one row. isMute stores the boolean
        // as an integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationModel` (`user_id` INTEGER NOT NULL, `isMute` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c940d2c1fe02e21b0b5eeb810369e8b8\")");
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Stores the open database before the invalidation tracker and the registered callbacks
        // run, since they may query it.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsNotificationModel = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        // The last argument is the primary-key position: 1 for user_id, and 0 meaning isMute is
        // not part of the key.
        _columnsNotificationModel.put("user_id", new android.arch.persistence.room.util.TableInfo.Column("user_id", "INTEGER", true, 1));
        _columnsNotificationModel.put("isMute", new android.arch.persistence.room.util.TableInfo.Column("isMute", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysNotificationModel = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesNotificationModel = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoNotificationModel = new android.arch.persistence.room.util.TableInfo("NotificationModel", _columnsNotificationModel, _foreignKeysNotificationModel, _indicesNotificationModel);
        final android.arch.persistence.room.util.TableInfo _existingNotificationModel = android.arch.persistence.room.util.TableInfo.read(_db, "NotificationModel");
        // Any difference in columns, types, keys or indices between the expected and found tables
        // stops the open with this exception.
        if (! _infoNotificationModel.equals(_existingNotificationModel)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationModel(com.solnelio.db.NotificationModel).\n"
                  + " Expected:\n" + _infoNotificationModel + "\n"
                  + " Found:\n" + _existingNotificationModel);
        }
      }
    }, "c940d2c1fe02e21b0b5eeb810369e8b8");
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lets observers learn when NotificationModel changes.
    return new InvalidationTracker(this, "NotificationModel");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, even though the builder allows main-thread queries for the DAO.
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NotificationModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the commit, a full WAL checkpoint runs, and VACUUM runs only when no outer
      // transaction is open, to reclaim the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NotificationDao notificationDao() {
    // Fast path without locking. The synchronized block checks again so that two threads cannot
    // each create a DAO.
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
