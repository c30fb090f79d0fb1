/*
 * Buffers location fixes in the track_service_buffer_v2 table of a Room database and lets them be
 * read back, counted and removed. The constructor sets up one insertion adapter and two shared
 * delete statements against that database. Each write runs its statement in a transaction and
 * returns the shared statement to its pool afterwards. Both reads use the same filter, rows with
 * num_tries below 5, so fetchPendingCount gives the size of the list that fetchPending would
 * return at that moment.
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

import com.caldetia.servicemanager.room.entity.TrackServiceBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackServiceBufferDao_Impl implements TrackServiceBufferDao {
  // Every statement and transaction in this class runs against this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackServiceBuffer> __insertionAdapterOfTrackServiceBuffer;

  // Shared statement that deletes a single row; it must be acquired before use and released
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTrackServiceBuffer;

  // Shared statement that empties the whole table, regardless of num_tries.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTrackServiceBuffer_1;

  public TrackServiceBufferDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackServiceBuffer = new EntityInsertionAdapter<TrackServiceBuffer>(__db) {
      @Override
      protected String createQuery() {
        // The fourteen columns line up with positions 1 to 14 in bind. nullif(?, 0) stores a
        // buffer_id of 0 as NULL, so a fix built without an id lets SQLite choose one when
        // buffer_id is the integer primary key. OR ABORT throws on a constraint violation, and the
        // surrounding transaction then rolls back.
        return "INSERT OR ABORT INTO `track_service_buffer_v2` (`buffer_id`,`lat`,`lon`,`accuracy`,`altitude`,`speed`,`bearing`,`timestamp`,`num_tries`,`type`,`stale`,`gps_status`,`load_table_id`,`route_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TrackServiceBuffer value) {
        stmt.bindLong(1, value.getBuffer_id());
        // Coordinates and motion values are bound as doubles with no null branch, so every
        // inserted row carries all six.
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLon());
        stmt.bindDouble(4, value.getAccuracy());
        stmt.bindDouble(5, value.getAltitude());
        stmt.bindDouble(6, value.getSpeed());
        stmt.bindDouble(7, value.getBearing());
        // timestamp sets the newest-first order of fetchPending, and num_tries decides whether the
        // row counts as pending.
        stmt.bindLong(8, value.getTimestamp());
        stmt.bindLong(9, value.getNum_tries());
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        if (value.getStale() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStale());
        }
        if (value.getGps_status() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGps_status());
        }
        if (value.getLoad_table_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLoad_table_id());
        }
        // The entity's active route id is written into the route_id column, and fetchPending reads
        // that column back into the same property.
        if (value.getActive_route_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getActive_route_id());
        }
      }
    };
    this.__preparedStmtOfDeleteTrackServiceBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row whose buffer_id equals the bound value. An unknown id deletes nothing
        // and raises no error.
        final String _query = "Delete from track_service_buffer_v2 where buffer_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTrackServiceBuffer_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from track_service_buffer_v2";
        return _query;
      }
    };
  }

  @Override
  public void insertTrackService(final TrackServiceBuffer trackServiceBuffer) {
    // The insert runs in its own transaction, so a failed insert leaves no row behind.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackServiceBuffer.insert(trackServiceBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrackServiceBuffer(final int bufferId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackServiceBuffer.acquire();
    int _argIndex = 1;
    // The int id is widened to long for binding, which keeps its value unchanged.
    _stmt.bindLong(_argIndex, bufferId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is returned to its pool even when the delete throws.
      __preparedStmtOfDeleteTrackServiceBuffer.release(_stmt);
    }
  }

  @Override
  public void deleteTrackServiceBuffer() {
    __db.assertNotSuspendingTransaction();
    // Uses the same acquire, transaction and release pattern as the single-row delete, with
    // nothing to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackServiceBuffer_1.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteTrackServiceBuffer_1.release(_stmt);
    }
  }

  @Override
  public long fetchPendingCount() {
    // This counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from track_service_buffer_v2 where num_tries < 5";
    // There are no arguments to bind. COUNT(*) always returns one row, so an empty table yields 0
    // from that row, and the else branch only guards against an empty cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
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

  @Override
  public List<TrackServiceBuffer> fetchPending() {
    // A row with num_tries 4 is returned and one with 5 is not. Results are ordered by timestamp,
    // newest first.
    final String _sql = "select * from track_service_buffer_v2 where num_tries < 5 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop. A missing column throws rather
      // than misreading data.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStale = CursorUtil.getColumnIndexOrThrow(_cursor, "stale");
      final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfActiveRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      // The list is sized to the cursor's row count up front. With no pending rows the loop never
      // runs, and an empty list, not null, is returned.
      final List<TrackServiceBuffer> _result = new ArrayList<TrackServiceBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackServiceBuffer _item;
        _item = new TrackServiceBuffer();
        _item.setBuffer_id(_cursor.getInt(_cursorIndexOfBufferId));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        _item.setAccuracy(_cursor.getDouble(_cursorIndexOfAccuracy));
        _item.setAltitude(_cursor.getDouble(_cursorIndexOfAltitude));
        _item.setSpeed(_cursor.getDouble(_cursorIndexOfSpeed));
        _item.setBearing(_cursor.getDouble(_cursorIndexOfBearing));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
        _item.setStale(_cursor.isNull(_cursorIndexOfStale) ? null : _cursor.getString(_cursorIndexOfStale));
        _item.setGps_status(_cursor.isNull(_cursorIndexOfGpsStatus) ? null : _cursor.getString(_cursorIndexOfGpsStatus));
        _item.setLoad_table_id(_cursor.isNull(_cursorIndexOfLoadTableId) ? null : _cursor.getString(_cursorIndexOfLoadTableId));
        // route_id is read into the active route id property, mirroring how insert wrote it.
        _item.setActive_route_id(_cursor.isNull(_cursorIndexOfActiveRouteId) ? null : _cursor.getString(_cursorIndexOfActiveRouteId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every column maps directly through bindLong, bindDouble, bindString
  // and the matching cursor getters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
