/*
 * Keeps rows of the driver_log_event_buffer table, each holding a log event id, a status,
 * coordinates, a timestamp and an edit type, and reads them back through Room. Inserts take a
 * whole entity keyed by id, while update, delete and the single-row fetch all match on the
 * timestamp column, so every row that shares one timestamp is changed or removed together. Each
 * write runs in its own transaction, and shared statements are acquired before binding and
 * released in a finally. Reads map columns by name onto new DriverLogsBuffer objects, and a
 * separate query returns the row count.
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

import com.caldetia.servicemanager.room.entity.DriverLogsBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DriverLogsBufferDao_Impl implements DriverLogsBufferDao {
  /**
   * Database that every statement and query here runs against.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds one entity per call.
   */
  private final EntityInsertionAdapter<DriverLogsBuffer> __insertionAdapterOfDriverLogsBuffer;

  /**
   * Reusable update statement matched on timestamp; acquire it before binding and release it after
   * executing.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDriverLogsBuffer;

  /**
   * Reusable delete statement matched on timestamp, shared in the same way.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteItem;

  public DriverLogsBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDriverLogsBuffer = new EntityInsertionAdapter<DriverLogsBuffer>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL, which lets SQLite assign the row key. Any other id is used as
        // given, and a conflicting row is replaced.
        return "INSERT OR REPLACE INTO `driver_log_event_buffer` (`id`,`log_event_id`,`status`,`lat`,`lng`,`timestamp`,`edit_type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DriverLogsBuffer value) {
        stmt.bindLong(1, value.id);
        if (value.log_event_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.log_event_id);
        }
        if (value.status == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.status);
        }
        // lat and lng are primitive doubles, bound as numbers with no null check.
        stmt.bindDouble(4, value.lat);
        stmt.bindDouble(5, value.lng);
        // timestamp is a boxed Long, so null stores NULL, and such a row can never be matched by
        // the timestamp-keyed update, delete or fetch, since = NULL is never true in SQL.
        if (value.timestamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.timestamp);
        }
        if (value.edit_type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.edit_type);
        }
      }
    };
    this.__preparedStmtOfUpdateDriverLogsBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matched on timestamp, not id: with two rows at timestamp 1000, one call overwrites both
        // with the same values.
        final String _query = "update driver_log_event_buffer SET log_event_id=?, status=?, lat=?,lng=?,timestamp=?, edit_type =? WHERE timestamp=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM driver_log_event_buffer WHERE timestamp = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDriverLogsBuffer(DriverLogsBuffer driverLogsBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDriverLogsBuffer.insert(driverLogsBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDriverLogsBuffer(final String log_event_id, final String status,
      final double lat, final double lng, final long timestamp, final String edit_type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDriverLogsBuffer.acquire();
    // Parameters are bound in the order they appear in the query text, from 1 to 7.
    int _argIndex = 1;
    if (log_event_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, log_event_id);
    }
    _argIndex = 2;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, lat);
    _argIndex = 4;
    _stmt.bindDouble(_argIndex, lng);
    _argIndex = 5;
    // The same timestamp fills both the SET slot and the WHERE slot, so the matched rows keep
    // their timestamp.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 6;
    if (edit_type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, edit_type);
    }
    _argIndex = 7;
    _stmt.bindLong(_argIndex, timestamp);
    try {
      __db.beginTransaction();
      try {
        // The changed row count is not returned, so a timestamp with no row finishes silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement for reuse even when the update or the commit throws.
      __preparedStmtOfUpdateDriverLogsBuffer.release(_stmt);
    }
  }

  @Override
  public void deleteItem(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItem.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    try {
      __db.beginTransaction();
      try {
        // Removes every row with this timestamp, not just one; a timestamp with no row deletes
        // nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteItem.release(_stmt);
    }
  }

  @Override
  public DriverLogsBuffer fetchDriverLog(final long timestamp) {
    final String _sql = "select * from driver_log_event_buffer WHERE timestamp=?";
    // Pooled query object sized for one argument, bound just below and released in the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor as returned, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once; a missing column throws rather than reading the wrong
      // slot.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLogEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_event_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEditType = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_type");
      final DriverLogsBuffer _result;
      // Only the first row is mapped. When several rows share the timestamp, which one comes first
      // is left to SQLite, since the query has no ORDER BY. If no row matches, the method returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new DriverLogsBuffer();
        // id is read with getInt and no null check, whereas timestamp below is read with getLong
        // and checked for NULL because its field is a boxed Long.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfLogEventId)) {
          _result.log_event_id = null;
        } else {
          _result.log_event_id = _cursor.getString(_cursorIndexOfLogEventId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _result.status = null;
        } else {
          _result.status = _cursor.getString(_cursorIndexOfStatus);
        }
        // Coordinates are read with no null check into primitive doubles.
        _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        _result.lng = _cursor.getDouble(_cursorIndexOfLng);
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _result.timestamp = null;
        } else {
          _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfEditType)) {
          _result.edit_type = null;
        } else {
          _result.edit_type = _cursor.getString(_cursorIndexOfEditType);
        }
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
  public List<DriverLogsBuffer> fetchPendingDriverLogs() {
    // There is no WHERE or ORDER BY, so every buffered row comes back, in whatever order SQLite
    // returns it.
    final String _sql = "select * from driver_log_event_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLogEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_event_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEditType = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_type");
      // Presized to the row count; an empty table gives an empty list, never null.
      final List<DriverLogsBuffer> _result = new ArrayList<DriverLogsBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DriverLogsBuffer _item;
        _item = new DriverLogsBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfLogEventId)) {
          _item.log_event_id = null;
        } else {
          _item.log_event_id = _cursor.getString(_cursorIndexOfLogEventId);
        }
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfEditType)) {
          _item.edit_type = null;
        } else {
          _item.edit_type = _cursor.getString(_cursorIndexOfEditType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // COUNT(*) yields exactly one row even for an empty table, where it reads 0.
    final String _sql = "select COUNT(*) from driver_log_event_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Column 0 holds the count; the else branch gives 0 if no row is returned.
      if(_cursor.moveToFirst()) {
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

  /**
   * Empty, as every mapped field is a String, a double, an int or a Long, and none of these needs
   * a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
