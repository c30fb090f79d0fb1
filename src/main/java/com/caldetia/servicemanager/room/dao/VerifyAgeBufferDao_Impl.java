/*
 * Reads and writes rows of the verify_buffer table, mapping each row to a VerifyAgeBuffer with the
 * six columns id, lat, lon, order_id, order_number and timestamp. Inserts and both deletes run
 * inside a transaction that is marked successful only when the statement finishes without
 * throwing, so a failure rolls back. The delete statements are held once per DAO, borrowed with
 * acquire and released afterwards. Each query acquires a fresh RoomSQLiteQuery and reads through a
 * Cursor, then closes the cursor and releases the query in a finally block. Every method first
 * calls assertNotSuspendingTransaction on the database.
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

import com.caldetia.servicemanager.room.entity.VerifyAgeBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VerifyAgeBufferDao_Impl implements VerifyAgeBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VerifyAgeBuffer> __insertionAdapterOfVerifyAgeBuffer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Builds the insert adapter and both delete statements once; every later call reuses the same
  // objects and their SQL.
  public VerifyAgeBufferDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerifyAgeBuffer = new EntityInsertionAdapter<VerifyAgeBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database can assign the key, while any
        // other id is inserted as given. INSERT OR ABORT makes a constraint conflict fail the
        // statement, and the error leaves insertData before the transaction is marked successful.
        return "INSERT OR ABORT INTO `verify_buffer` (`id`,`lat`,`lon`,`order_id`,`order_number`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final VerifyAgeBuffer value) {
        // Placeholder indexes 1 to 6 follow the column order in the INSERT, so reordering either
        // side means changing both.
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.lat);
        stmt.bindDouble(3, value.lon);
        // Null strings are bound through bindNull, since bindString rejects null.
        if (value.order_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.order_id);
        }
        if (value.order_number == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.order_number);
        }
        stmt.bindLong(6, value.timestamp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from verify_buffer";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from verify_buffer where id =?";
        return _query;
      }
    };
  }

  @Override
  public void insertData(final VerifyAgeBuffer data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVerifyAgeBuffer.insert(data);
      // Reached only when insert did not throw; endTransaction in the finally then commits, and
      // otherwise it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Release sits in the outer finally, so the shared statement is returned even when the delete
    // or transaction throws and stays usable for the next call.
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

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The int id is widened to long and bound before the transaction starts.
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

  @Override
  public List<VerifyAgeBuffer> fetchAll() {
    final String _sql = "select * from verify_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than position, so the column order of select * does not
      // matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "order_number");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Sized to the row count up front so the list does not grow while rows are added.
      final List<VerifyAgeBuffer> _result = new ArrayList<VerifyAgeBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VerifyAgeBuffer _item;
        _item = new VerifyAgeBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        // SQL NULL in the nullable text columns is mapped to a Java null explicitly.
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderNumber)) {
          _item.order_number = null;
        } else {
          _item.order_number = _cursor.getString(_cursorIndexOfOrderNumber);
        }
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VerifyAgeBuffer> getByOrderId(final String order_id) {
    final String _sql = "select * from verify_buffer where order_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null order_id the query becomes order_id = NULL, which in SQL matches no row. A null
    // argument therefore yields an empty list, not the rows whose order_id is null.
    if (order_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "order_number");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<VerifyAgeBuffer> _result = new ArrayList<VerifyAgeBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VerifyAgeBuffer _item;
        _item = new VerifyAgeBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderNumber)) {
          _item.order_number = null;
        } else {
          _item.order_number = _cursor.getString(_cursorIndexOfOrderNumber);
        }
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long pendingCount() {
    final String _sql = "select COUNT(*) from verify_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row even for an empty table, where that row holds 0; the else branch
      // covers a cursor with no rows at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The table needs no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
