/*
 * Stores arrival and departure GPS records for service orders in a local SQLite table through Room
 * and reads them back. The constructor builds one insert adapter and one reusable delete statement
 * on the shared RoomDatabase. insertGpsArriveDepart writes a row, fetchAll returns every row,
 * pendingCount counts them, and deleteGpsStatusBuffer removes one row by id. Each write runs in
 * its own transaction. Each read closes its cursor and releases its pooled query in a finally
 * block, so a failure while mapping rows leaves nothing open.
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

import com.caldetia.servicemanager.room.entity.GpsArriveDepartBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements GpsArriveDepartBufferDao on gps_arrive_depart_buffer.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GpsArriveDepartBufferDao_Impl implements GpsArriveDepartBufferDao {
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE and the binding of entity fields to it; Room reuses the
  // compiled statement for every insert.
  private final EntityInsertionAdapter<GpsArriveDepartBuffer> __insertionAdapterOfGpsArriveDepartBuffer;

  // A single compiled DELETE by id, shared across calls; it has to be acquired before each use and
  // released afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteGpsStatusBuffer;

  public GpsArriveDepartBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsArriveDepartBuffer = new EntityInsertionAdapter<GpsArriveDepartBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes an id left at 0 as NULL instead of 0, and OR REPLACE makes a row
        // that clashes on a unique constraint overwrite the stored one instead of failing.
        return "INSERT OR REPLACE INTO `gps_arrive_depart_buffer` (`id`,`service_order_id`,`lat`,`lng`,`gps_status`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, GpsArriveDepartBuffer value) {
        // Placeholder numbers follow the column list in the query, 1 for id through 6 for
        // timestamp; reordering one side without the other writes values into the wrong columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.service_order_id);
        stmt.bindDouble(3, value.lat);
        stmt.bindDouble(4, value.lng);
        // gps_status and timestamp are objects and can be null, so they bind SQL NULL; the
        // primitive fields always bind a value.
        if (value.gps_status == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gps_status);
        }
        if (value.timestamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.timestamp);
        }
      }
    };
    this.__preparedStmtOfDeleteGpsStatusBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM gps_arrive_depart_buffer WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertGpsArriveDepart(final GpsArriveDepartBuffer gpsArriveDepartBuffer) {
    // Room rejects this blocking call when the thread is inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGpsArriveDepartBuffer.insert(gpsArriveDepartBuffer);
      // Marks the transaction for commit; if insert throws, this line is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GpsArriveDepartBuffer> fetchAll() {
    final String _sql = "SELECT * FROM gps_arrive_depart_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without copying the cursor and without a cancellation signal, so the cursor must be
    // closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop; a column absent from the result
      // throws here instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<GpsArriveDepartBuffer> _result = new ArrayList<GpsArriveDepartBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GpsArriveDepartBuffer _item;
        _item = new GpsArriveDepartBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.service_order_id = _cursor.getInt(_cursorIndexOfServiceOrderId);
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpGpsStatus;
        // Checked before reading so that a NULL gps_status stays null in the entity.
        if (_cursor.isNull(_cursorIndexOfGpsStatus)) {
          _tmpGpsStatus = null;
        } else {
          _tmpGpsStatus = _cursor.getString(_cursorIndexOfGpsStatus);
        }
        _item.gps_status = _tmpGpsStatus;
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query object so later acquire calls can reuse it.
      _statement.release();
    }
  }

  @Override
  public void deleteGpsStatusBuffer(final int id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound into the shared statement, which stays held until the finally block releases
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGpsStatusBuffer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row deletes nothing and raises no error; the affected-row count is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGpsStatusBuffer.release(_stmt);
    }
  }

  @Override
  public long pendingCount() {
    // Counts every row in the table, with no filter.
    final String _sql = "SELECT COUNT(*) FROM gps_arrive_depart_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row, so the 0 fallback only applies to a cursor that has no row.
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

  // The entity has no fields that need type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
