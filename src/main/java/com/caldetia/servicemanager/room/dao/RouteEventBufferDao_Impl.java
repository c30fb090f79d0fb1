/*
 * Stores, removes, lists and counts route events in the route_event_buffer table. insertRouteEvent
 * adds a row or replaces one with the same buffer_id. fetchPending reads every buffered row,
 * highest buffer_id first. deleteRouteEventBuffer removes one row by its id, and fetchPendingCount
 * reports how many rows remain. Each write runs in its own database transaction, so a failed write
 * is rolled back, not left half applied.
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

import com.caldetia.servicemanager.room.entity.RouteEventBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RouteEventBufferDao_Impl implements RouteEventBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RouteEventBuffer> __insertionAdapterOfRouteEventBuffer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRouteEventBuffer;

  public RouteEventBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Holds the INSERT statement and copies each RouteEventBuffer field into its five
    // placeholders, in column order.
    this.__insertionAdapterOfRouteEventBuffer = new EntityInsertionAdapter<RouteEventBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a buffer_id of 0 into NULL so SQLite assigns a fresh row id. Any
        // other value is stored as given, and a duplicate id replaces the existing row.
        return "INSERT OR REPLACE INTO `route_event_buffer` (`buffer_id`,`route_id`,`event_type`,`timestamp`,`num_tries`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, RouteEventBuffer value) {
        // A buffer_id of 0 reaches nullif as 0 and becomes NULL, so SQLite assigns the id. For
        // example, passing 7 stores or replaces row 7.
        stmt.bindLong(1, value.buffer_id);
        if (value.route_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.route_id);
        }
        if (value.event_type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.event_type);
        }
        // timestamp is a nullable Long, so NULL is bound explicitly. Unboxing a null value would
        // throw.
        if (value.timestamp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.timestamp);
        }
        stmt.bindLong(5, value.num_tries);
      }
    };
    // The DELETE statement is compiled once and reused. Each call must acquire it and release it
    // when done.
    this.__preparedStmtOfDeleteRouteEventBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM route_event_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRouteEvent(final RouteEventBuffer event) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if insert returns normally. If insert throws,
    // endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRouteEventBuffer.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRouteEventBuffer(final int buffer_id) {
    __db.assertNotSuspendingTransaction();
    // Acquiring before the try means release in the outer finally runs on every path once the
    // statement is held, even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRouteEventBuffer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, buffer_id);
    try {
      __db.beginTransaction();
      try {
        // An id with no matching row deletes nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteRouteEventBuffer.release(_stmt);
    }
  }

  @Override
  public List<RouteEventBuffer> fetchPending() {
    // Rows come back with the largest buffer_id first. For example, ids 3, 8 and 5 are returned as
    // 8, 5, 3.
    final String _sql = "select * from route_event_buffer ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // here, before any row is read.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final List<RouteEventBuffer> _result = new ArrayList<RouteEventBuffer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RouteEventBuffer _item;
        _item = new RouteEventBuffer();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _item.route_id = null;
        } else {
          _item.route_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _item.event_type = null;
        } else {
          _item.event_type = _cursor.getString(_cursorIndexOfEventType);
        }
        // Without the isNull check, getLong would return 0 for a NULL column, so null is kept
        // distinct from a zero timestamp.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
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
    final String _sql = "select COUNT(*) from route_event_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) always yields exactly one row, even for an empty table, so the 0L branch is only
      // a guard against an empty cursor.
      if(_cursor.moveToFirst()) {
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

  // Every column maps to an int, long or String directly, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
