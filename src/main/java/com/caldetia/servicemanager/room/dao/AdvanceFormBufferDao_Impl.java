/*
 * Stores, updates, deletes and reads AdvanceFormBuffer rows in the SQLite table
 * advance_form_buffer through Room. The constructor builds one insertion adapter and three
 * reusable write statements, all tied to the same RoomDatabase. Each write method binds its
 * arguments, runs the statement inside its own transaction and then releases the statement. Each
 * read method builds a pooled RoomSQLiteQuery, opens a cursor and maps every row field by field.
 * The boolean base64_s3 is stored as an integer 1 or 0, and every other column apart from id is a
 * nullable string.
 */
package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.AdvanceFormBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdvanceFormBufferDao_Impl implements AdvanceFormBufferDao {
  // The single database that owns every statement and transaction in this class.
  private final RoomDatabase __db;

  // Builds the INSERT SQL on first use and reuses it for later inserts.
  private final EntityInsertionAdapter<AdvanceFormBuffer> __insertionAdapterOfAdvanceFormBuffer;

  // Shared statements are compiled once and cached, so each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public AdvanceFormBufferDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Maps one AdvanceFormBuffer onto the fourteen insert parameters, in the same column order as
    // the SQL it returns.
    this.__insertionAdapterOfAdvanceFormBuffer = new EntityInsertionAdapter<AdvanceFormBuffer>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL through nullif, so SQLite assigns a fresh rowid. Any other
        // id is inserted as given. OR REPLACE makes a clash with an existing id replace that row.
        return "INSERT OR REPLACE INTO `advance_form_buffer` (`id`,`form_id`,`form_name`,`business_id`,`form_template_json`,`data`,`dispatch_account_id`,`active`,`lat`,`lon`,`order_id`,`timestamp`,`line_item_id`,`base64_s3`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter indexes 1 to 14 follow the column list of the insert SQL, so adding or
      // reordering a column means changing both in step. Each string field that is null is bound
      // as SQL NULL rather than as an empty string.
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AdvanceFormBuffer value) {
        // The primitive id is always bound as a number. The nullif in the SQL is what turns 0 into
        // a new rowid.
        stmt.bindLong(1, value.id);
        if (value.form_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.form_id);
        }
        if (value.form_name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.form_name);
        }
        if (value.business_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.business_id);
        }
        if (value.form_template_json == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.form_template_json);
        }
        if (value.data == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.data);
        }
        if (value.dispatch_account_id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.dispatch_account_id);
        }
        if (value.active == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.active);
        }
        if (value.lat == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.lat);
        }
        if (value.lon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.lon);
        }
        if (value.order_id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.order_id);
        }
        if (value.timestamp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.timestamp);
        }
        if (value.line_item_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.line_item_id);
        }
        // The boolean is stored as 1 or 0. The read methods turn any non-zero value back into
        // true.
        final int _tmp;
        _tmp = value.base64_s3 ? 1 : 0;
        stmt.bindLong(14, _tmp);
      }
    };
    // Changes only the base64_s3 flag of one row; every other column is left as it was.
    this.__preparedStmtOfUpdateData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE advance_form_buffer SET base64_s3 = ? WHERE id=?";
        return _query;
      }
    };
    // Has no WHERE clause, so it removes every row in the table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advance_form_buffer";
        return _query;
      }
    };
    // Removes at most one row, because id is the row key that the insert either generates or
    // replaces on.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advance_form_buffer WHERE id = ?";
        return _query;
      }
    };
  }

  // Wraps the single insert in a transaction. If the insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the insert back. The new row id is not returned to the
  // caller.
  @Override
  public void insertData(final AdvanceFormBuffer order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdvanceFormBuffer.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the flag at index 1 and the id at index 2. For example, updateData(true, 7) runs SET
  // base64_s3 = 1 WHERE id = 7. An id with no matching row changes nothing and raises no error.
  @Override
  public void updateData(final boolean base64s3, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateData.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = base64s3 ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // The outer finally releases the statement even when the update or the transaction fails, so
    // the cached statement can be used by the next call.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateData.release(_stmt);
    }
  }

  // After this succeeds, pendingCount returns 0 and fetchAll returns an empty list.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Deletes the row whose id equals the argument. An id that is not present leaves the table
  // unchanged.
  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // The id is bound before the try block, and the statement is then released in the outer
    // finally.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Returns every row in ascending id order. Rows with generated ids therefore come back in
  // insertion order, while rows inserted with an explicit id are placed by that id. An empty table
  // gives an empty list, not null.
  @Override
  public List<AdvanceFormBuffer> fetchAll() {
    final String _sql = "select * from advance_form_buffer ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The third argument, false, asks for the cursor to be returned without copying it into memory
    // first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow fails
      // at once if the table lacks a column that the entity mapping expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_id");
      final int _cursorIndexOfFormTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_json");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfDispatchAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_account_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLineItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "line_item_id");
      final int _cursorIndexOfBase64S3 = CursorUtil.getColumnIndexOrThrow(_cursor, "base64_s3");
      // The list is sized to the row count up front, so it does not grow while rows are added.
      final List<AdvanceFormBuffer> _result = new ArrayList<AdvanceFormBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AdvanceFormBuffer _item;
        _item = new AdvanceFormBuffer();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        // Each nullable string column is checked with isNull first, so a stored NULL becomes a
        // Java null rather than being read as a string.
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _item.form_id = null;
        } else {
          _item.form_id = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.form_name = null;
        } else {
          _item.form_name = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfBusinessId)) {
          _item.business_id = null;
        } else {
          _item.business_id = _cursor.getString(_cursorIndexOfBusinessId);
        }
        if (_cursor.isNull(_cursorIndexOfFormTemplateJson)) {
          _item.form_template_json = null;
        } else {
          _item.form_template_json = _cursor.getString(_cursorIndexOfFormTemplateJson);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        if (_cursor.isNull(_cursorIndexOfDispatchAccountId)) {
          _item.dispatch_account_id = null;
        } else {
          _item.dispatch_account_id = _cursor.getString(_cursorIndexOfDispatchAccountId);
        }
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _item.active = null;
        } else {
          _item.active = _cursor.getString(_cursorIndexOfActive);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.lat = null;
        } else {
          _item.lat = _cursor.getString(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLon)) {
          _item.lon = null;
        } else {
          _item.lon = _cursor.getString(_cursorIndexOfLon);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLineItemId)) {
          _item.line_item_id = null;
        } else {
          _item.line_item_id = _cursor.getString(_cursorIndexOfLineItemId);
        }
        final int _tmp;
        // The integer flag is turned back into a boolean: 0 gives false and any other value gives
        // true.
        _tmp = _cursor.getInt(_cursorIndexOfBase64S3);
        _item.base64_s3 = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both, even if mapping a row
      // throws. release returns the RoomSQLiteQuery to Room's shared pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Matches order_id by exact string equality. Passing null binds NULL, and order_id = NULL is
  // never true in SQL, so null always yields an empty list. The query has no ORDER BY, so the
  // order of the returned rows is not fixed.
  @Override
  public List<AdvanceFormBuffer> getByOrderId(final String order_id) {
    final String _sql = "select * from advance_form_buffer WHERE order_id = ?";
    // The 1 reserves one bind slot, matching the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (order_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order_id);
    }
    __db.assertNotSuspendingTransaction();
    // The mapping below repeats fetchAll column for column, so a change to the entity's columns
    // must be made in both methods.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_id");
      final int _cursorIndexOfFormTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_json");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfDispatchAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_account_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLineItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "line_item_id");
      final int _cursorIndexOfBase64S3 = CursorUtil.getColumnIndexOrThrow(_cursor, "base64_s3");
      final List<AdvanceFormBuffer> _result = new ArrayList<AdvanceFormBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AdvanceFormBuffer _item;
        _item = new AdvanceFormBuffer();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _item.form_id = null;
        } else {
          _item.form_id = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.form_name = null;
        } else {
          _item.form_name = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfBusinessId)) {
          _item.business_id = null;
        } else {
          _item.business_id = _cursor.getString(_cursorIndexOfBusinessId);
        }
        if (_cursor.isNull(_cursorIndexOfFormTemplateJson)) {
          _item.form_template_json = null;
        } else {
          _item.form_template_json = _cursor.getString(_cursorIndexOfFormTemplateJson);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        if (_cursor.isNull(_cursorIndexOfDispatchAccountId)) {
          _item.dispatch_account_id = null;
        } else {
          _item.dispatch_account_id = _cursor.getString(_cursorIndexOfDispatchAccountId);
        }
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _item.active = null;
        } else {
          _item.active = _cursor.getString(_cursorIndexOfActive);
        }
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.lat = null;
        } else {
          _item.lat = _cursor.getString(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLon)) {
          _item.lon = null;
        } else {
          _item.lon = _cursor.getString(_cursorIndexOfLon);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLineItemId)) {
          _item.line_item_id = null;
        } else {
          _item.line_item_id = _cursor.getString(_cursorIndexOfLineItemId);
        }
        // The same integer-to-boolean rule as in fetchAll: 0 gives false and any other value gives
        // true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBase64S3);
        _item.base64_s3 = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Frees the cursor and returns the query to the pool, as in fetchAll.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts every row in the table, whatever the value of its base64_s3 flag.
  @Override
  public long pendingCount() {
    final String _sql = "select COUNT(*) from advance_form_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields exactly one row even for an empty table, giving 0. The else branch only
      // covers a cursor with no rows at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because the entity's columns are all strings, an int id, or a boolean
  // stored as an integer, so none of them needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
