/*
 * Opens the SQLite store behind AppDatabase with one `Food` table at schema version 5, and hands
 * out a single FoodDao_Impl bound to it. The open helper's delegate creates the table on first
 * open and drops it when the stored version cannot be kept. On every open it checks that the
 * table's columns match what the `Food` model expects, and fails the open otherwise. Create, open
 * and destructive-migration events reach any callbacks registered on the database, and onOpen also
 * starts the invalidation tracker that watches `Food` for changes.
 */
package net.elriza.facetake.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for the `Food` table at version 5; Room.databaseBuilder finds it by this name. Any
 * other stored version is dropped and created again, as App's destructive fallback asks.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so that the unlocked first check in foodDao sees an instance that another thread has
   * finished creating.
   */
  private volatile FoodDao _foodDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `ids` is the primary key, and `foodType` and `images` are the only columns that may hold
        // null; onValidateSchema expects exactly these columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Food` (`ids` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `detail` TEXT NOT NULL, `price` REAL NOT NULL, `enable` INTEGER NOT NULL, `targetMask` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `mealTime` TEXT NOT NULL, `mealDate` TEXT NOT NULL, `foodType` TEXT, `images` TEXT, PRIMARY KEY(`ids`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity string that is passed to RoomOpenHelper below under the fixed
        // row 42, so a later open can compare the two.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d3b1f0c6a0e4a7d9c2b8e1f4a6c3d70')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `Food` is dropped, and callbacks hear of the destructive migration after the table
        // is gone.
        _db.execSQL("DROP TABLE IF EXISTS `Food`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is recorded first, so the tracker and the callbacks that follow find it
        // already set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Twelve entries, one per column; the fourth argument is the primary-key position, which
        // is 1 for `ids` and 0 for all others.
        final HashMap<String, TableInfo.Column> _columnsFood = new HashMap<String, TableInfo.Column>(12);
        _columnsFood.put("ids", new TableInfo.Column("ids", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("detail", new TableInfo.Column("detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("targetMask", new TableInfo.Column("targetMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("mealTime", new TableInfo.Column("mealTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("mealDate", new TableInfo.Column("mealDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("foodType", new TableInfo.Column("foodType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFood.put("images", new TableInfo.Column("images", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoFood = new TableInfo("Food", _columnsFood, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingFood = TableInfo.read(_db, "Food");
        // Any difference fails validation with both layouts in the message: a missing table, a
        // changed type or nullability, or an extra column.
        if (! _infoFood.equals(_existingFood)) {
          return new RoomOpenHelper.ValidationResult(false, "Food(net.elriza.facetake.model.Food).\n"
                  + " Expected:\n" + _infoFood + "\n"
                  + " Found:\n" + _existingFood);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d3b1f0c6a0e4a7d9c2b8e1f4a6c3d70", "a1f09e3c7b5d2e8f6c4a0b9d3e7f1c25");
    // The file name comes from the configuration, so the same code opens whatever name the builder
    // was given.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches `Food` alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Food");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // endTransaction sits in finally, so a failed delete still ends the transaction, which then
      // rolls back because it was not marked successful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Food`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete, a full WAL checkpoint and then VACUUM shrink the file; VACUUM is skipped
      // while an outer transaction is still open, since SQLite refuses it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FoodDao foodDao() {
    // Double-checked: the fast path reads without the lock, and the second check inside
    // synchronized keeps two threads from each making an instance.
    if (_foodDao != null) {
      return _foodDao;
    } else {
      synchronized(this) {
        if(_foodDao == null) {
          _foodDao = new FoodDao_Impl(this);
        }
        return _foodDao;
      }
    }
  }
}
