/*
 * Stores and reads Food records in one SQLite table through Room, mapping twelve columns to and
 * from the Food constructor and getters. The constructor builds four reusable statements over one
 * database handle: an insert-or-replace, a delete by ids, a full-row update by ids and a delete of
 * every row. Each write method opens a transaction, runs its statement for all given items, marks
 * success and ends the transaction in a finally block, so a failure part way leaves the table
 * unchanged. Each query binds its arguments into a pooled RoomSQLiteQuery and reads the cursor
 * into a Food array sized by the row count. It then closes the cursor and releases the query
 * whatever happens.
 */
package net.elriza.facetake.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import net.elriza.facetake.model.Food;

/**
 * Implements FoodDao against a single RoomDatabase; an instance holds no row data, only statement
 * helpers tied to that database.
 */
public final class FoodDao_Impl implements FoodDao {
  /**
   * Database handle that every adapter, transaction and cursor in this class goes through.
   */
  private final RoomDatabase __db;

  /**
   * Runs the INSERT OR REPLACE statement once for each Food passed to insertFood.
   */
  private final EntityInsertionAdapter<Food> __insertionAdapterOfFood;

  /**
   * Deletes the row whose ids column equals a Food's ids; no other field of the Food is consulted.
   */
  private final EntityDeletionOrUpdateAdapter<Food> __deletionAdapterOfFood;

  /**
   * Rewrites all twelve columns of the row matching a Food's ids and reports how many rows
   * changed.
   */
  private final EntityDeletionOrUpdateAdapter<Food> __updateAdapterOfFood;

  /**
   * Shared statement that clears the whole table; deleteAll acquires it and gives it back on each
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the adapters once so their SQL is prepared against this database and reused; nothing
   * touches the table until a DAO method is called.
   */
  public FoodDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFood = new EntityInsertionAdapter<Food>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that would break a uniqueness or key constraint is removed first
        // and the new row is inserted, so inserting an existing record overwrites it instead of
        // failing. The column list fixes the order of the placeholders bound below.
        return "INSERT OR REPLACE INTO `Food` (`ids`,`id`,`name`,`detail`,`price`,`enable`,`targetMask`,`amount`,`mealTime`,`mealDate`,`foodType`,`images`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Food value) {
        // Placeholder indexes are 1-based and must follow the column list above: ids is 1 and
        // images is 12. Shifting one binding would store values in the wrong columns.
        stmt.bindLong(1, value.getIds());
        stmt.bindLong(2, value.getId());
        // Each nullable text field is tested first and bound as SQL NULL when absent. The same
        // pattern is used for detail, mealTime, mealDate, foodType and images.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetail());
        }
        // price is bound as a double, so fractional values keep their precision in the column.
        stmt.bindDouble(5, value.getPrice());
        final int _tmp;
        // SQLite has no boolean type, so enable is written as 1 for true and 0 for false; the
        // queries below read it back with != 0.
        _tmp = value.getEnable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // targetMask is kept as a plain integer bit set; the queryFood filters test it with a
        // bitwise AND against the caller's day value.
        stmt.bindLong(7, value.getTargetMask());
        stmt.bindLong(8, value.getAmount());
        if (value.getMealTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMealTime());
        }
        if (value.getMealDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMealDate());
        }
        if (value.getFoodType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFoodType());
        }
        if (value.getImages() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImages());
        }
      }
    };
    this.__deletionAdapterOfFood = new EntityDeletionOrUpdateAdapter<Food>(__db) {
      @Override
      public String createQuery() {
        // Only the ids value identifies the row to delete. A Food with the right ids but stale
        // other fields still removes that row.
        return "DELETE FROM `Food` WHERE `ids` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Food value) {
        stmt.bindLong(1, value.getIds());
      }
    };
    this.__updateAdapterOfFood = new EntityDeletionOrUpdateAdapter<Food>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement, and the exception then ends
        // the surrounding transaction in updateFood without a commit. ids is both set and used in
        // the WHERE clause, so an update never moves a row to a different ids.
        return "UPDATE OR ABORT `Food` SET `ids` = ?,`id` = ?,`name` = ?,`detail` = ?,`price` = ?,`enable` = ?,`targetMask` = ?,`amount` = ?,`mealTime` = ?,`mealDate` = ?,`foodType` = ?,`images` = ? WHERE `ids` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Food value) {
        // Indexes 1 to 12 mirror the insert binding exactly; the two bind methods must be kept in
        // step when a column changes.
        stmt.bindLong(1, value.getIds());
        stmt.bindLong(2, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetail());
        }
        stmt.bindDouble(5, value.getPrice());
        final int _tmp;
        _tmp = value.getEnable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getTargetMask());
        stmt.bindLong(8, value.getAmount());
        if (value.getMealTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMealTime());
        }
        if (value.getMealDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMealDate());
        }
        if (value.getFoodType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFoodType());
        }
        if (value.getImages() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImages());
        }
        // The thirteenth placeholder feeds the WHERE ids = ? filter. A Food whose ids matches no
        // row changes nothing and adds 0 to the count.
        stmt.bindLong(13, value.getIds());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names without regard to case, so food here is the same table as
        // `Food` in the other statements.
        final String _query = "delete from food";
        return _query;
      }
    };
  }

  /**
   * Inserts every given Food in one transaction; an item that collides with an existing row
   * replaces it. Passing no items still opens and commits an empty transaction.
   */
  @Override
  public void insertFood(final Food... foods) {
    // Room's check that fails at once if this blocking method is called while a suspending
    // transaction is active on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the prepared insert once per array element, in order.
      __insertionAdapterOfFood.insert(foods);
      // Marking success before endTransaction is what makes endTransaction commit. If insert
      // throws, this line is skipped and every row written so far is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFood(final Food... foods) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete for each item in order; items whose ids are absent from the
      // table are skipped without error, and the returned row count is discarded.
      __deletionAdapterOfFood.handleMultiple(foods);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows actually changed. Example: three Food items of which two have ids
   * present in the table give 1 + 1 + 0 = 2.
   */
  @Override
  public int updateFood(final Food... foods) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfFood.handleMultiple(foods);
      __db.setTransactionSuccessful();
      // The count is captured here, but the method returns only after finally has ended, and so
      // committed, the transaction.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement comes from a slot owned by __preparedStmtOfDeleteAll and must be handed back.
    // It is released in finally, after the transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row, since there is no WHERE clause; the deleted-row count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns rows whose enable flag equals isEnable and whose targetMask shares at least one set
   * bit with day. No transaction is opened, so the read sees whatever is committed at that moment.
   */
  @Override
  public Food[] queryFood(boolean isEnable, int day) {
    // In SQLite & binds tighter than !=, so the test is (targetMask & day) != 0. Example:
    // targetMask 5 (binary 101) with day 4 gives 4 and matches, while day 2 gives 0 and does not.
    // A day of 0 never matches any row.
    final String _sql = "select * from food where enable is ? and targetMask & ? != 0";
    // Acquires a pooled query sized for two arguments. It must be released once the cursor is
    // done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    // isEnable becomes the same 1 or 0 that the insert wrote, so IS compares like with like.
    _tmp = isEnable ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of silently reading the wrong field.
      final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfTargetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "targetMask");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mealTime");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfFoodType = CursorUtil.getColumnIndexOrThrow(_cursor, "foodType");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      // The array is sized from the cursor's row count, so no matching rows give a zero-length
      // array, never null.
      final Food[] _result = new Food[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so each turn of the loop fills the next slot of
      // _result in cursor order.
      while (_cursor.moveToNext()) {
        final Food _item;
        final int _tmpIds;
        // ids is read as an int and id as a long, matching the types the Food constructor takes.
        _tmpIds = _cursor.getInt(_cursorIndexOfIds);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDetail;
        _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        // Any nonzero stored value reads as true, not just 1.
        _tmpEnable = _tmp_1 != 0;
        final int _tmpTargetMask;
        _tmpTargetMask = _cursor.getInt(_cursorIndexOfTargetMask);
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        final String _tmpMealTime;
        _tmpMealTime = _cursor.getString(_cursorIndexOfMealTime);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        // Arguments follow the same twelve-column order as the insert binding; the constructor's
        // parameter order must stay in step with it.
        _item = new Food(_tmpIds,_tmpId,_tmpName,_tmpDetail,_tmpPrice,_tmpEnable,_tmpTargetMask,_tmpAmount,_tmpMealTime,_tmpMealDate,_tmpFoodType,_tmpImages);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as the two-argument queryFood, plus an exact match on foodType.
   */
  @Override
  public Food[] queryFood(boolean isEnable, int day, String type) {
    final String _sql = "select * from food where enable is ? and targetMask & ? != 0 and foodType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isEnable ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    _argIndex = 3;
    // A null type binds SQL NULL, and foodType = NULL is never true in SQL. A null type therefore
    // returns an empty array rather than the rows with no foodType.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfTargetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "targetMask");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mealTime");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfFoodType = CursorUtil.getColumnIndexOrThrow(_cursor, "foodType");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final Food[] _result = new Food[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Food _item;
        final int _tmpIds;
        _tmpIds = _cursor.getInt(_cursorIndexOfIds);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDetail;
        _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        final int _tmpTargetMask;
        _tmpTargetMask = _cursor.getInt(_cursorIndexOfTargetMask);
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        final String _tmpMealTime;
        _tmpMealTime = _cursor.getString(_cursorIndexOfMealTime);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _item = new Food(_tmpIds,_tmpId,_tmpName,_tmpDetail,_tmpPrice,_tmpEnable,_tmpTargetMask,_tmpAmount,_tmpMealTime,_tmpMealDate,_tmpFoodType,_tmpImages);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose mealDate and mealTime both equal the given strings exactly. The comparison
   * is on text, so callers must pass values in the same form that was stored.
   */
  @Override
  public Food[] queryFood(String date, String time) {
    final String _sql = "select * from food where mealDate = ? and mealTime = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As with type above, a null date or time matches no row, because = never holds against NULL.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, time);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfTargetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "targetMask");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mealTime");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfFoodType = CursorUtil.getColumnIndexOrThrow(_cursor, "foodType");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final Food[] _result = new Food[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Food _item;
        final int _tmpIds;
        _tmpIds = _cursor.getInt(_cursorIndexOfIds);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDetail;
        _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final int _tmpTargetMask;
        _tmpTargetMask = _cursor.getInt(_cursorIndexOfTargetMask);
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        final String _tmpMealTime;
        _tmpMealTime = _cursor.getString(_cursorIndexOfMealTime);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _item = new Food(_tmpIds,_tmpId,_tmpName,_tmpDetail,_tmpPrice,_tmpEnable,_tmpTargetMask,_tmpAmount,_tmpMealTime,_tmpMealDate,_tmpFoodType,_tmpImages);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows with the given name on the given mealDate. Both are exact text matches, and a
   * null for either gives an empty array.
   */
  @Override
  public Food[] queryName(String name, String date) {
    final String _sql = "select * from food where name = ? and mealDate = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfTargetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "targetMask");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mealTime");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfFoodType = CursorUtil.getColumnIndexOrThrow(_cursor, "foodType");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final Food[] _result = new Food[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Food _item;
        final int _tmpIds;
        _tmpIds = _cursor.getInt(_cursorIndexOfIds);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDetail;
        _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final int _tmpTargetMask;
        _tmpTargetMask = _cursor.getInt(_cursorIndexOfTargetMask);
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        final String _tmpMealTime;
        _tmpMealTime = _cursor.getString(_cursorIndexOfMealTime);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _item = new Food(_tmpIds,_tmpId,_tmpName,_tmpDetail,_tmpPrice,_tmpEnable,_tmpTargetMask,_tmpAmount,_tmpMealTime,_tmpMealDate,_tmpFoodType,_tmpImages);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row with no filter; an empty table yields a zero-length array.
   */
  @Override
  public Food[] queryAll() {
    final String _sql = "select * from food";
    // The query takes zero arguments, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIds = CursorUtil.getColumnIndexOrThrow(_cursor, "ids");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfTargetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "targetMask");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mealTime");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfFoodType = CursorUtil.getColumnIndexOrThrow(_cursor, "foodType");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final Food[] _result = new Food[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Food _item;
        final int _tmpIds;
        _tmpIds = _cursor.getInt(_cursorIndexOfIds);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDetail;
        _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final int _tmpTargetMask;
        _tmpTargetMask = _cursor.getInt(_cursorIndexOfTargetMask);
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        final String _tmpMealTime;
        _tmpMealTime = _cursor.getString(_cursorIndexOfMealTime);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _item = new Food(_tmpIds,_tmpId,_tmpName,_tmpDetail,_tmpPrice,_tmpEnable,_tmpTargetMask,_tmpAmount,_tmpMealTime,_tmpMealDate,_tmpFoodType,_tmpImages);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
