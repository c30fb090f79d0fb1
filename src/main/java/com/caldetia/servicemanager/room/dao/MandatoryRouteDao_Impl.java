/*
 * Inserts, deletes and reads rows of the mandatory_route table through the RoomDatabase given to
 * the constructor. The constructor builds one insertion adapter and two reusable delete
 * statements, all bound to that database. Each write method runs its statement inside its own
 * transaction. The two read methods run a one-off query and copy each cursor row, column by
 * column, into a MandatoryRoute. String fields map to nullable TEXT values, id to an integer and
 * lat/lon to doubles, with SQL NULL and Java null converted in both directions.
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

import com.caldetia.servicemanager.room.entity.MandatoryRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MandatoryRouteDao_Impl implements MandatoryRouteDao {
  // The database that every statement and query in this class runs against; its transaction calls
  // bracket every write.
  private final RoomDatabase __db;
  
  // Holds the INSERT OR REPLACE SQL and the binding of a MandatoryRoute's twelve fields to its
  // placeholders; only insertRoute uses it.
  private final EntityInsertionAdapter<MandatoryRoute> __insertionAdapterOfMandatoryRoute;
  
  // Reusable statement for deleteByRouteId; each use is bracketed by acquire and release so the
  // compiled statement can be shared between calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRouteId;
  
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  
  // Builds the adapter and both delete statements from their createQuery text; none of them runs
  // SQL until a DAO method uses it.
  public MandatoryRouteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMandatoryRoute = new EntityInsertionAdapter<MandatoryRoute>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new row id. Any other id is
        // inserted as given. OR REPLACE makes a repeated key replace the
        // existing row.
        return "INSERT OR REPLACE INTO `mandatory_route` (`id`,`route_type`,`service_route_id`,`lat`,`lon`,`route_date`,`timestamp`,`route_started`,`route_finished`,`route_valid_start_location`,`route_valid_end_location`,`device_enabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MandatoryRoute value) {
        // The id feeds the nullif placeholder, so id 0 makes SQLite pick a new row id, while id 7
        // writes row 7 and replaces it if it already exists.
        stmt.bindLong(1, value.id);
        // Each String field binds SQL NULL when it is null and its text otherwise; the position
        // numbers must follow the column order of the INSERT list, so adding a column means
        // renumbering from that point on.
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
        // lat and lon are primitive doubles bound without a null check, so these columns always
        // receive a number from this insert.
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
      }
    };
    this.__preparedStmtOfDeleteByRouteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mandatory_route WHERE service_route_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mandatory_route";
        return _query;
      }
    };
  }

  // Inserts or replaces one row inside a transaction. setTransactionSuccessful runs only after the
  // insert returns, so an exception makes endTransaction roll the change back. The assigned row id
  // is not returned.
  @Override
  public void insertRoute(final MandatoryRoute mandatoryRoute) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMandatoryRoute.insert(mandatoryRoute);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRouteId(final String serviceRouteId) {
    __db.assertNotSuspendingTransaction();
    // Acquire hands out the shared compiled statement; the binding must happen after acquire and
    // before execution.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRouteId.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and because `= NULL` is never true in SQL, such a call deletes
    // nothing, including rows whose service_route_id is NULL.
    if (serviceRouteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serviceRouteId);
    }
    // The outer finally releases the statement even when the delete or the transaction throws, so
    // later calls can reuse it.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByRouteId.release(_stmt);
    }
  }

  // Empties the whole table in one transaction, using the same acquire, execute and release order
  // as deleteByRouteId.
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

  // Returns every row as a new list in ascending id order; an empty table yields an empty list,
  // not null.
  @Override
  public List<MandatoryRoute> fetchAll() {
    final String _sql = "select * from mandatory_route ORDER BY id ASC";
    // The query has no placeholders, so it is acquired with zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened without copying it into memory (false) and without a cancellation
    // signal (null).
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a column missing from the
      // result makes this throw instead of reading the wrong data.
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
      // The list is pre-sized to the cursor's row count, so adding rows does not grow it.
      final List<MandatoryRoute> _result = new ArrayList<MandatoryRoute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MandatoryRoute _item;
        _item = new MandatoryRoute();
        // id is read as an int even though it was bound as a long on insert.
        _item.id = _cursor.getInt(_cursorIndexOfId);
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
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object sit in finally, so both happen even if
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose service_route_id matches, or null when none does. The query has no
  // ORDER BY, so if several rows share the value, SQLite decides which one comes first. A null
  // argument matches nothing and returns null.
  @Override
  public MandatoryRoute fetchByRouteId(final String serviceRouteId) {
    final String _sql = "select * from mandatory_route where service_route_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serviceRouteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceRouteId);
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
      final MandatoryRoute _result;
      // moveToFirst is false on an empty result, which leads to the null return below; only the
      // first row is read, even when more match.
      if(_cursor.moveToFirst()) {
        _result = new MandatoryRoute();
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
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // As in fetchAll, the cursor and query are released even if mapping the row fails.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to a primitive or a String, so no
  // type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
