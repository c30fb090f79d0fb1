/*
 * Queues GPS fixes in a local SQLite table through Room, so they can be handled later and removed
 * once done. insertGps writes a fix and returns its row id. fetchPending returns a small batch of
 * rows whose try count is under the cutoff, and deleteGpsBuffer drops one row by buffer_id. The
 * insert adapter and the delete statement are built once in the constructor and reuse compiled
 * SQL; each write runs in its own transaction.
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

import com.caldetia.servicemanager.room.entity.GpsBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements GpsBufferDao on gps_buffer. As in the other buffers, a row is pending while
 * num_tries is below 5.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GpsBufferDao_Impl implements GpsBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GpsBuffer> __insertionAdapterOfGpsBuffer;

  // Shared compiled DELETE keyed on buffer_id; it is acquired and released around each delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteGpsBuffer;

  public GpsBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsBuffer = new EntityInsertionAdapter<GpsBuffer>(__db) {
      @Override
      protected String createQuery() {
        // A buffer_id of 0 is bound through nullif as NULL, and OR REPLACE overwrites a row that
        // clashes on a unique constraint.
        return "INSERT OR REPLACE INTO `gps_buffer` (`buffer_id`,`gps`,`lat`,`lon`,`timestamp`,`num_tries`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, GpsBuffer value) {
        stmt.bindLong(1, value.buffer_id);
        // Only gps can be null; lat, lon, timestamp and num_tries are primitives and always bind a
        // value.
        if (value.gps == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.gps);
        }
        stmt.bindDouble(3, value.lat);
        stmt.bindDouble(4, value.lon);
        stmt.bindLong(5, value.timestamp);
        stmt.bindLong(6, value.num_tries);
      }
    };
    this.__preparedStmtOfDeleteGpsBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM gps_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertGps(final GpsBuffer gpsBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite gave the written row; it is read before endTransaction runs in
      // the finally block.
      final long _result = __insertionAdapterOfGpsBuffer.insertAndReturnId(gpsBuffer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GpsBuffer> fetchPending() {
    // At most 5 rows, in no set order because there is no ORDER BY. Example: with rows at
    // num_tries 0, 2, 4, 5 and 7, only the first three come back; with 9 rows under 5, any 5 of
    // them may be returned.
    final String _sql = "SELECT * FROM gps_buffer WHERE num_tries < 5 LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfGps = CursorUtil.getColumnIndexOrThrow(_cursor, "gps");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      // Empty list when no row qualifies.
      final List<GpsBuffer> _result = new ArrayList<GpsBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GpsBuffer _item;
        _item = new GpsBuffer();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpGps;
        if (_cursor.isNull(_cursorIndexOfGps)) {
          _tmpGps = null;
        } else {
          _tmpGps = _cursor.getString(_cursorIndexOfGps);
        }
        _item.gps = _tmpGps;
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // num_tries comes back as stored; nothing in this class increments it.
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
  public void deleteGpsBuffer(final int bufferId) {
    __db.assertNotSuspendingTransaction();
    // Binds the id into the shared statement held until the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGpsBuffer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bufferId);
    __db.beginTransaction();
    try {
      // A buffer_id with no row deletes nothing; the affected-row count is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release, so the statement is handed back only after the delete
      // is committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfDeleteGpsBuffer.release(_stmt);
    }
  }

  // No field needs a type converter, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
