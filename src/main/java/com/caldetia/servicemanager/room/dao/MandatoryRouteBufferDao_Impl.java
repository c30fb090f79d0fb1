/*
 * Stores and reads rows of the mandatory_route_buffer table through a Room database handed in at
 * construction. The constructor prepares one insertion adapter and one reusable delete statement,
 * and insertRoute and deleteByRouteId run each of them inside their own transaction. The three
 * fetch methods and the count build a fresh query each call, read the cursor by column name into
 * MandatoryRouteBuffer objects, and close the cursor and release the query in a finally block. All
 * methods first assert that no suspending transaction is active on the database.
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

import com.caldetia.servicemanager.room.entity.MandatoryRouteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MandatoryRouteBufferDao_Impl implements MandatoryRouteBufferDao {
  // Shared by every method. Writes open their own transaction on it, and reads go through
  // DBUtil.query on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertRoute call. Its SQL and its bind order
  // are defined together, so they stay in step.
  private final EntityInsertionAdapter<MandatoryRouteBuffer> __insertionAdapterOfMandatoryRouteBuffer;

  // Reused by every deleteByRouteId call. Each call acquires it, binds the two arguments, runs it
  // and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRouteId;

  // Creates the insert adapter and the delete statement from the given database. The fetch and
  // count queries are not prepared here; each call builds its own RoomSQLiteQuery.
  public MandatoryRouteBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMandatoryRouteBuffer = new EntityInsertionAdapter<MandatoryRouteBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never saved gets an id
        // assigned by SQLite, while a nonzero id is stored as given. For example, id 0 inserts
        // with a fresh id, and id 7 inserts as 7. OR REPLACE makes a clash with an existing id
        // replace that row.
        return "INSERT OR REPLACE INTO `mandatory_route_buffer` (`id`,`route_type`,`service_route_id`,`lat`,`lon`,`route_date`,`timestamp`,`route_started`,`route_finished`,`route_valid_start_location`,`route_valid_end_location`,`device_enabled`,`load_table_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind indexes 1 to 13 follow the column list in createQuery. Reordering a column on one
      // side without the other would write values into the wrong columns.
      @Override
      protected void bind(SupportSQLiteStatement stmt, MandatoryRouteBuffer value) {
        // Binding 0 here is what lets the nullif in the SQL hand id assignment to SQLite.
        stmt.bindLong(1, value.id);
        // Each nullable String field is bound as SQL NULL when it is null, so the stored row keeps
        // the null instead of an empty or "null" string.
        if (value.route_type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.route_type);
        }
        if (value.service_route_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.service_route_id);
        }
        // lat and lon are bound directly with no null check. They are read back with getDouble in
        // every fetch method.
        stmt.bindDouble(4, value.lat);
        stmt.bindDouble(5, value.lon);
        if (value.route_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.route_date);
        }
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.timestamp);
        }
        if (value.route_started == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.route_started);
        }
        if (value.route_finished == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.route_finished);
        }
        if (value.route_valid_start_location == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.route_valid_start_location);
        }
        if (value.route_valid_end_location == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.route_valid_end_location);
        }
        if (value.device_enabled == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.device_enabled);
        }
        if (value.load_table_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.load_table_id);
        }
      }
    };
    this.__preparedStmtOfDeleteByRouteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold, so rows that share a service_route_id but have another
        // route_type are kept.
        final String _query = "DELETE FROM mandatory_route_buffer WHERE service_route_id = ? AND route_type =?";
        return _query;
      }
    };
  }

  @Override
  public void insertRoute(final MandatoryRouteBuffer mandatoryRouteBuffer) {
    // Throws if called while a suspending (coroutine) transaction is open on this database, so
    // this blocking call does not run inside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
      // rolls the insert back.
      __insertionAdapterOfMandatoryRouteBuffer.insert(mandatoryRouteBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRouteId(final String service_route_id, final String route_type) {
    __db.assertNotSuspendingTransaction();
    // The statement comes from a shared holder, so the release in the outer finally must run on
    // every path, including failures, to hand it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRouteId.acquire();
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. Because "= NULL" is never true in SQL, a null
    // service_route_id or route_type deletes no rows.
    if (service_route_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, service_route_id);
    }
    _argIndex = 2;
    if (route_type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, route_type);
    }
    try {
      __db.beginTransaction();
      try {
        // Deletes every row matching both values, whether that is zero, one or several, within one
        // transaction.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released only after the transaction has ended, so the statement is not handed out again
      // while this delete still uses it.
      __preparedStmtOfDeleteByRouteId.release(_stmt);
    }
  }

  @Override
  public List<MandatoryRouteBuffer> fetchAll() {
    // Ascending id puts rows with lower ids first. With ids assigned by SQLite, that is the order
    // in which they were inserted.
    final String _sql = "select * from mandatory_route_buffer ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false and null means the cursor is not copied into memory first and the query gets
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop, so the order of columns in select *
      // does not matter. A missing column throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfServiceRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_route_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRouteStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "route_started");
      final int _cursorIndexOfRouteFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "route_finished");
      final int _cursorIndexOfRouteValidStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_valid_start_location");
      final int _cursorIndexOfRouteValidEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_valid_end_location");
      final int _cursorIndexOfDeviceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "device_enabled");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      // The list is sized from the row count. An empty table yields an empty list, never null.
      final List<MandatoryRouteBuffer> _result = new ArrayList<MandatoryRouteBuffer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MandatoryRouteBuffer _item;
        _item = new MandatoryRouteBuffer();
        // id is read with getInt, while the insert adapter binds it with bindLong.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Each String column goes through isNull, so a stored NULL comes back as Java null.
        if (_cursor.isNull(_cursorIndexOfRouteType)) {
          _item.route_type = null;
        } else {
          _item.route_type = _cursor.getString(_cursorIndexOfRouteType);
        }
        if (_cursor.isNull(_cursorIndexOfServiceRouteId)) {
          _item.service_route_id = null;
        } else {
          _item.service_route_id = _cursor.getString(_cursorIndexOfServiceRouteId);
        }
        // lat and lon are read without an isNull check and go straight into the object's fields.
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
          _item.route_date = null;
        } else {
          _item.route_date = _cursor.getString(_cursorIndexOfRouteDate);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfRouteStarted)) {
          _item.route_started = null;
        } else {
          _item.route_started = _cursor.getString(_cursorIndexOfRouteStarted);
        }
        if (_cursor.isNull(_cursorIndexOfRouteFinished)) {
          _item.route_finished = null;
        } else {
          _item.route_finished = _cursor.getString(_cursorIndexOfRouteFinished);
        }
        if (_cursor.isNull(_cursorIndexOfRouteValidStartLocation)) {
          _item.route_valid_start_location = null;
        } else {
          _item.route_valid_start_location = _cursor.getString(_cursorIndexOfRouteValidStartLocation);
        }
        if (_cursor.isNull(_cursorIndexOfRouteValidEndLocation)) {
          _item.route_valid_end_location = null;
        } else {
          _item.route_valid_end_location = _cursor.getString(_cursorIndexOfRouteValidEndLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceEnabled)) {
          _item.device_enabled = null;
        } else {
          _item.device_enabled = _cursor.getString(_cursorIndexOfDeviceEnabled);
        }
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _item.load_table_id = null;
        } else {
          _item.load_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query runs even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MandatoryRouteBuffer fetchByRouteId(final String service_route_id) {
    // Several rows can share a service_route_id. Descending id makes the first row the one with
    // the highest id. For example, rows with ids 4 and 9 for the same route return row 9.
    final String _sql = "select * from mandatory_route_buffer where service_route_id = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null route id binds NULL, which "=" never matches, so the method then returns null.
    if (service_route_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_route_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfServiceRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_route_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRouteStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "route_started");
      final int _cursorIndexOfRouteFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "route_finished");
      final int _cursorIndexOfRouteValidStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_valid_start_location");
      final int _cursorIndexOfRouteValidEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_valid_end_location");
      final int _cursorIndexOfDeviceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "device_enabled");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final MandatoryRouteBuffer _result;
      // Only the first row is mapped and any further matches are ignored. When there is no row at
      // all, the result is null rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new MandatoryRouteBuffer();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfRouteType)) {
          _result.route_type = null;
        } else {
          _result.route_type = _cursor.getString(_cursorIndexOfRouteType);
        }
        if (_cursor.isNull(_cursorIndexOfServiceRouteId)) {
          _result.service_route_id = null;
        } else {
          _result.service_route_id = _cursor.getString(_cursorIndexOfServiceRouteId);
        }
        _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        _result.lon = _cursor.getDouble(_cursorIndexOfLon);
        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
          _result.route_date = null;
        } else {
          _result.route_date = _cursor.getString(_cursorIndexOfRouteDate);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _result.timestamp = null;
        } else {
          _result.timestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfRouteStarted)) {
          _result.route_started = null;
        } else {
          _result.route_started = _cursor.getString(_cursorIndexOfRouteStarted);
        }
        if (_cursor.isNull(_cursorIndexOfRouteFinished)) {
          _result.route_finished = null;
        } else {
          _result.route_finished = _cursor.getString(_cursorIndexOfRouteFinished);
        }
        if (_cursor.isNull(_cursorIndexOfRouteValidStartLocation)) {
          _result.route_valid_start_location = null;
        } else {
          _result.route_valid_start_location = _cursor.getString(_cursorIndexOfRouteValidStartLocation);
        }
        if (_cursor.isNull(_cursorIndexOfRouteValidEndLocation)) {
          _result.route_valid_end_location = null;
        } else {
          _result.route_valid_end_location = _cursor.getString(_cursorIndexOfRouteValidEndLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceEnabled)) {
          _result.device_enabled = null;
        } else {
          _result.device_enabled = _cursor.getString(_cursorIndexOfDeviceEnabled);
        }
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _result.load_table_id = null;
        } else {
          _result.load_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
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
  public MandatoryRouteBuffer fetchByDateAndStatus(final String route_date, final String route_type) {
    // Both route_date and route_type must match. For example, if rows 3 and 5 both have route_date
    // "X" and route_type "Y", the call returns row 5. A null in either argument matches no rows
    // and yields null.
    final String _sql = "select * from mandatory_route_buffer where route_date = ? AND route_type = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (route_date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, route_date);
    }
    _argIndex = 2;
    if (route_type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, route_type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfServiceRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_route_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRouteStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "route_started");
      final int _cursorIndexOfRouteFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "route_finished");
      final int _cursorIndexOfRouteValidStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_valid_start_location");
      final int _cursorIndexOfRouteValidEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_valid_end_location");
      final int _cursorIndexOfDeviceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "device_enabled");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final MandatoryRouteBuffer _result;
      // If the cursor is empty, the result is null, so callers must check it before use.
      if (_cursor.moveToFirst()) {
        _result = new MandatoryRouteBuffer();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfRouteType)) {
          _result.route_type = null;
        } else {
          _result.route_type = _cursor.getString(_cursorIndexOfRouteType);
        }
        if (_cursor.isNull(_cursorIndexOfServiceRouteId)) {
          _result.service_route_id = null;
        } else {
          _result.service_route_id = _cursor.getString(_cursorIndexOfServiceRouteId);
        }
        _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        _result.lon = _cursor.getDouble(_cursorIndexOfLon);
        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
          _result.route_date = null;
        } else {
          _result.route_date = _cursor.getString(_cursorIndexOfRouteDate);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _result.timestamp = null;
        } else {
          _result.timestamp = _cursor.getString(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfRouteStarted)) {
          _result.route_started = null;
        } else {
          _result.route_started = _cursor.getString(_cursorIndexOfRouteStarted);
        }
        if (_cursor.isNull(_cursorIndexOfRouteFinished)) {
          _result.route_finished = null;
        } else {
          _result.route_finished = _cursor.getString(_cursorIndexOfRouteFinished);
        }
        if (_cursor.isNull(_cursorIndexOfRouteValidStartLocation)) {
          _result.route_valid_start_location = null;
        } else {
          _result.route_valid_start_location = _cursor.getString(_cursorIndexOfRouteValidStartLocation);
        }
        if (_cursor.isNull(_cursorIndexOfRouteValidEndLocation)) {
          _result.route_valid_end_location = null;
        } else {
          _result.route_valid_end_location = _cursor.getString(_cursorIndexOfRouteValidEndLocation);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceEnabled)) {
          _result.device_enabled = null;
        } else {
          _result.device_enabled = _cursor.getString(_cursorIndexOfDeviceEnabled);
        }
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _result.load_table_id = null;
        } else {
          _result.load_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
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
  public long fetchPendingCount() {
    // COUNT(*) covers every row in the table, whatever its route, date or type.
    final String _sql = "select COUNT(*) from mandatory_route_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) returns one row even for an empty table, where its value is 0. The else branch
      // also yields 0.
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

  // Returns an empty list because the mapping above reads and writes only Strings, doubles and the
  // numeric id, with no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
