/*
 * Reads and writes rows of the scheduled_stop table through a RoomDatabase, mapping each row to
 * and from a ScheduledStop with thirteen columns. Writes go through an insertion adapter, a
 * full-row update adapter, or one of five reusable statements built in the constructor. Each write
 * runs inside its own transaction, which commits only when the write finishes without throwing.
 * Reads bind their arguments into a pooled RoomSQLiteQuery, walk the cursor and copy every column
 * into a new ScheduledStop, then return either the first match or null, or a list that is empty
 * when nothing matches. The adapters and statements are created once and shared by all calls on
 * one instance; each call borrows what it needs and hands it back in a finally block.
 */
package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.ScheduledStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ScheduledStopDao against a single RoomDatabase; the annotation silences unchecked and
 * deprecation warnings across the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduledStopDao_Impl implements ScheduledStopDao {
  // Database handle shared by every method here: it opens and ends the transactions, runs the
  // queries, and each adapter and statement below is tied to it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and binds one ScheduledStop into it per call; only
  // insertScheduledStop uses it.
  private final EntityInsertionAdapter<ScheduledStop> __insertionAdapterOfScheduledStop;

  // Runs the full-row UPDATE keyed on table_id; only the single-argument updateScheduledStop uses
  // it.
  private final EntityDeletionOrUpdateAdapter<ScheduledStop> __updateAdapterOfScheduledStop;

  // Reusable compiled statement that rewrites attribute_data on rows matching a schedule_id; every
  // acquire() on it is paired with a release() in a finally block.
  private final SharedSQLiteStatement __updateScheduledStopStatement;

  // Reusable update that rewrites attribute_data, schedule_type, seq_number and scheduled_at on
  // every row with a given stop_id.
  private final SharedSQLiteStatement __updateScheduledStopStatement_1;

  // Reusable delete of all rows with one stop_id, used by deleteScheduledStop.
  private final SharedSQLiteStatement __deleteScheduledStopStatement;

  // Reusable delete with no WHERE clause, so it empties the table; used by deleteScheduledStops.
  private final SharedSQLiteStatement __deleteScheduledStopsStatement;

  // Reusable delete of all rows with one route_id, used by deleteScheduledStopWithRouteId.
  private final SharedSQLiteStatement __deleteScheduledStopWithRouteIdStatement;

  // Ties each adapter and statement to __db. The SQL each one runs is fixed by its createQuery
  // text, so a change to the scheduled_stop columns must be made in these strings, in both bind
  // methods and in every cursor mapping below.
  public ScheduledStopDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Writes a whole entity. OR REPLACE lets the same method both add a new stop and overwrite a
    // stored one that carries the same key.
    this.__insertionAdapterOfScheduledStop = new EntityInsertionAdapter<ScheduledStop>(__db) {
      @Override
      protected String createQuery() {
        // nullif binds a table_id of 0 as NULL, so an entity whose key was never set does not
        // store a literal 0; any other table_id is written as given. OR REPLACE makes a clash
        // with an existing table_id replace that row.
        return "INSERT OR REPLACE INTO `scheduled_stop` (`table_id`,`id`,`stop_id`,`schedule_type`,`scheduled_at`,`seq_number`,`drivers`,`truck`,`schedule_id`,`attribute_data`,`route_id`,`isOrder`,`isEvent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the thirteen placeholders in the order of the column list above, so adding, removing
      // or reordering a column means shifting every index after it. Each nullable String is bound
      // with bindNull when absent, so a null field is stored as SQL NULL and is never passed to
      // bindString.
      @Override
      protected void bind(SupportSQLiteStatement stmt, ScheduledStop value) {
        stmt.bindLong(1, value.getTable_id());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        // stop_id, scheduled_at and seq_number are bound with bindLong and no null check.
        stmt.bindLong(3, value.getStop_id());
        if (value.getSchedule_type() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchedule_type());
        }
        stmt.bindLong(5, value.getScheduled_at());
        stmt.bindLong(6, value.getSeq_number());
        if (value.getDrivers() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDrivers());
        }
        if (value.getTruck() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTruck());
        }
        if (value.getSchedule_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSchedule_id());
        }
        if (value.getAttribute_data() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttribute_data());
        }
        if (value.getRoute_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRoute_id());
        }
        // SQLite has no boolean type, so isOrder and isEvent are stored as 1 or 0. The readers
        // below turn any non-zero stored value back into true.
        final int _tmp;
        _tmp = value.isOrder() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEvent() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
      }
    };
    // UPDATE OR ABORT keyed on table_id. Unlike the insert, it never adds a row: if no row has the
    // entity's table_id, nothing changes. A constraint violation aborts this statement and throws.
    this.__updateAdapterOfScheduledStop = new EntityDeletionOrUpdateAdapter<ScheduledStop>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `scheduled_stop` SET `table_id` = ?,`id` = ?,`stop_id` = ?,`schedule_type` = ?,`scheduled_at` = ?,`seq_number` = ?,`drivers` = ?,`truck` = ?,`schedule_id` = ?,`attribute_data` = ?,`route_id` = ?,`isOrder` = ?,`isEvent` = ? WHERE `table_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ScheduledStop value) {
        // Positions 1 to 13 mirror the SET list, so table_id is written too, with the same value
        // that position 14 matches on; the row's key therefore does not change.
        stmt.bindLong(1, value.getTable_id());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        stmt.bindLong(3, value.getStop_id());
        if (value.getSchedule_type() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchedule_type());
        }
        stmt.bindLong(5, value.getScheduled_at());
        stmt.bindLong(6, value.getSeq_number());
        if (value.getDrivers() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDrivers());
        }
        if (value.getTruck() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTruck());
        }
        if (value.getSchedule_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSchedule_id());
        }
        if (value.getAttribute_data() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAttribute_data());
        }
        if (value.getRoute_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRoute_id());
        }
        final int _tmp;
        _tmp = value.isOrder() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEvent() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // Position 14 feeds the WHERE clause. It reuses getTable_id, so the row is found by the
        // key the entity already carries; an entity built without a stored key matches no row.
        stmt.bindLong(14, value.getTable_id());
      }
    };
    // Each createQuery below returns fixed SQL whose ? placeholders are filled by the method that
    // acquires the statement.
    this.__updateScheduledStopStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on schedule_id rather than the key, so one call can change several rows that
        // share the same schedule_id.
        final String _query = "UPDATE scheduled_stop SET attribute_data = ? WHERE schedule_id=?";
        return _query;
      }
    };
    this.__updateScheduledStopStatement_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // WHERE stop_id=? is the fifth and last placeholder; the first four are the new values, in
        // the order they appear in the SET list.
        final String _query = "UPDATE scheduled_stop SET attribute_data = ?,schedule_type = ?,seq_number = ?,scheduled_at = ? WHERE stop_id=?";
        return _query;
      }
    };
    this.__deleteScheduledStopStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with the bound stop_id, not only the first one.
        final String _query = "Delete from scheduled_stop where stop_id = ?";
        return _query;
      }
    };
    this.__deleteScheduledStopsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: running this clears every scheduled stop, whatever its route.
        final String _query = "Delete from scheduled_stop";
        return _query;
      }
    };
    this.__deleteScheduledStopWithRouteIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose route_id equals the bound value.
        final String _query = "Delete from scheduled_stop where route_id = ?";
        return _query;
      }
    };
  }

  // Adds or replaces one row inside its own transaction. endTransaction in the finally commits
  // only if setTransactionSuccessful was reached, so an exception from insert rolls the write back
  // and is then rethrown to the caller.
  @Override
  public void insertScheduledStop(final ScheduledStop scheduledStop) {
    // Fails fast if the current thread is inside a suspending Room transaction, where this
    // blocking call is not allowed to run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScheduledStop.insert(scheduledStop);
      // Marks the transaction as successful before it ends; without this line, endTransaction
      // would roll the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every column of the row whose table_id equals the entity's, all inside one
  // transaction.
  @Override
  public void updateScheduledStop(final ScheduledStop scheduledStop) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE once. The count of changed rows is not
      // returned, because this method is void.
      __updateAdapterOfScheduledStop.handle(scheduledStop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets attribute_data on every row whose schedule_id equals scheduleId, in one transaction. A
  // null scheduleId binds NULL, and because schedule_id = NULL is never true in SQL, no row
  // changes. A null attributeData clears the column on the matching rows.
  @Override
  public void updateScheduledStop(final String attributeData, final String scheduleId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. The outer finally returns it whether the update
    // succeeds or throws.
    final SupportSQLiteStatement _stmt = __updateScheduledStopStatement.acquire();
    int _argIndex = 1;
    if (attributeData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, attributeData);
    }
    // Placeholder positions follow the ? order in the query: 1 is the new attribute_data and 2 is
    // the schedule_id to match.
    _argIndex = 2;
    if (scheduleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, scheduleId);
    }
    // The two finally blocks are nested on purpose: the inner one ends the transaction and the
    // outer one releases the statement, so both run even when executeUpdateDelete throws.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateScheduledStopStatement.release(_stmt);
    }
  }

  // Rewrites attribute_data, schedule_type, seq_number and scheduled_at on every row with the
  // given stop_id. table_id and the other columns are left as they are. If several rows share the
  // stop_id, they all receive the same values; if none match, nothing changes.
  @Override
  public void updateScheduledStop(final String attributeData, final String scheduleType,
      final int seqNumber, final long scheduledAt, final int stopId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateScheduledStopStatement_1.acquire();
    int _argIndex = 1;
    if (attributeData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, attributeData);
    }
    _argIndex = 2;
    if (scheduleType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, scheduleType);
    }
    // The three numbers are bound with bindLong, so the int seqNumber and stopId widen to long.
    // Position 5 is the WHERE value and matches the query's last ?.
    _argIndex = 3;
    _stmt.bindLong(_argIndex, seqNumber);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, scheduledAt);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, stopId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateScheduledStopStatement_1.release(_stmt);
    }
  }

  // Deletes every row with this stop_id in one transaction. That can be zero, one or several rows,
  // and no count is reported.
  @Override
  public void deleteScheduledStop(final int stopId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteScheduledStopStatement.acquire();
    int _argIndex = 1;
    // stopId is the only placeholder, so it sits at position 1.
    _stmt.bindLong(_argIndex, stopId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __deleteScheduledStopStatement.release(_stmt);
    }
  }

  // Empties the whole scheduled_stop table in one transaction. The statement has no placeholders,
  // so nothing is bound before it runs.
  @Override
  public void deleteScheduledStops() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteScheduledStopsStatement.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __deleteScheduledStopsStatement.release(_stmt);
    }
  }

  // Deletes every row whose route_id matches routeId. The int is bound with bindLong as the single
  // placeholder, inside its own transaction.
  @Override
  public void deleteScheduledStopWithRouteId(final int routeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteScheduledStopWithRouteIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, routeId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __deleteScheduledStopWithRouteIdStatement.release(_stmt);
    }
  }

  // Returns the first row with this stop_id, or null when there is none. Any further matching rows
  // are ignored, and because the query has no ORDER BY, SQLite decides which matching row comes
  // first.
  @Override
  public ScheduledStop getScheduleStopByStopId(final int stopId) {
    final String _sql = "Select * from scheduled_stop where stop_id = ?";
    // Takes a pooled query object sized for one argument. The finally block releases it back to
    // the pool once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stopId);
    __db.assertNotSuspendingTransaction();
    // Runs the query on __db with no cancellation signal. The cursor it returns must be closed,
    // which the finally block below does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the result lacks a column, so a renamed column fails here instead of being read
      // from the wrong place.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at");
      final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
      final int _cursorIndexOfDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "drivers");
      final int _cursorIndexOfTruck = CursorUtil.getColumnIndexOrThrow(_cursor, "truck");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfAttributeData = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_data");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfIsOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrder");
      final int _cursorIndexOfIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "isEvent");
      final ScheduledStop _result;
      // moveToFirst returns false when the result is empty; that is the only path that returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new ScheduledStop();
        // Numeric columns are read directly with no isNull check. table_id, stop_id and seq_number
        // are read as int, and scheduled_at is read as long.
        _result.setTable_id(_cursor.getInt(_cursorIndexOfTableId));
        final String _tmpId;
        // Each String column is checked with isNull first, so SQL NULL becomes a Java null rather
        // than a value read from an empty slot.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        _result.setStop_id(_cursor.getInt(_cursorIndexOfStopId));
        final String _tmpSchedule_type;
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _tmpSchedule_type = null;
        } else {
          _tmpSchedule_type = _cursor.getString(_cursorIndexOfScheduleType);
        }
        _result.setSchedule_type(_tmpSchedule_type);
        _result.setScheduled_at(_cursor.getLong(_cursorIndexOfScheduledAt));
        _result.setSeq_number(_cursor.getInt(_cursorIndexOfSeqNumber));
        final String _tmpDrivers;
        if (_cursor.isNull(_cursorIndexOfDrivers)) {
          _tmpDrivers = null;
        } else {
          _tmpDrivers = _cursor.getString(_cursorIndexOfDrivers);
        }
        _result.setDrivers(_tmpDrivers);
        final String _tmpTruck;
        if (_cursor.isNull(_cursorIndexOfTruck)) {
          _tmpTruck = null;
        } else {
          _tmpTruck = _cursor.getString(_cursorIndexOfTruck);
        }
        _result.setTruck(_tmpTruck);
        final String _tmpSchedule_id;
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _tmpSchedule_id = null;
        } else {
          _tmpSchedule_id = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _result.setSchedule_id(_tmpSchedule_id);
        final String _tmpAttribute_data;
        if (_cursor.isNull(_cursorIndexOfAttributeData)) {
          _tmpAttribute_data = null;
        } else {
          _tmpAttribute_data = _cursor.getString(_cursorIndexOfAttributeData);
        }
        _result.setAttribute_data(_tmpAttribute_data);
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _result.setRoute_id(_tmpRoute_id);
        final boolean _tmpIsOrder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOrder);
        // Any non-zero stored value counts as true, so the 1 written by the binders reads back as
        // true and 0 as false.
        _tmpIsOrder = _tmp != 0;
        _result.setOrder(_tmpIsOrder);
        final boolean _tmpIsEvent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEvent);
        _tmpIsEvent = _tmp_1 != 0;
        _result.setEvent(_tmpIsEvent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws, so the cursor is closed and the query object goes
      // back to the pool in both cases.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a row by schedule_id and returns the first match, or null when there is none; the int
  // scheduledId is bound with bindLong as the only placeholder.
  @Override
  public ScheduledStop getScheduleStopByScheduledId(final int scheduledId) {
    final String _sql = "Select * from scheduled_stop where schedule_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scheduledId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at");
      final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
      final int _cursorIndexOfDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "drivers");
      final int _cursorIndexOfTruck = CursorUtil.getColumnIndexOrThrow(_cursor, "truck");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfAttributeData = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_data");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfIsOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrder");
      final int _cursorIndexOfIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "isEvent");
      final ScheduledStop _result;
      // Same single-row mapping as getScheduleStopByStopId: only the first row is read, and every
      // column is copied into a fresh ScheduledStop.
      if(_cursor.moveToFirst()) {
        _result = new ScheduledStop();
        _result.setTable_id(_cursor.getInt(_cursorIndexOfTableId));
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        _result.setStop_id(_cursor.getInt(_cursorIndexOfStopId));
        final String _tmpSchedule_type;
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _tmpSchedule_type = null;
        } else {
          _tmpSchedule_type = _cursor.getString(_cursorIndexOfScheduleType);
        }
        _result.setSchedule_type(_tmpSchedule_type);
        _result.setScheduled_at(_cursor.getLong(_cursorIndexOfScheduledAt));
        _result.setSeq_number(_cursor.getInt(_cursorIndexOfSeqNumber));
        final String _tmpDrivers;
        if (_cursor.isNull(_cursorIndexOfDrivers)) {
          _tmpDrivers = null;
        } else {
          _tmpDrivers = _cursor.getString(_cursorIndexOfDrivers);
        }
        _result.setDrivers(_tmpDrivers);
        final String _tmpTruck;
        if (_cursor.isNull(_cursorIndexOfTruck)) {
          _tmpTruck = null;
        } else {
          _tmpTruck = _cursor.getString(_cursorIndexOfTruck);
        }
        _result.setTruck(_tmpTruck);
        final String _tmpSchedule_id;
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _tmpSchedule_id = null;
        } else {
          _tmpSchedule_id = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _result.setSchedule_id(_tmpSchedule_id);
        final String _tmpAttribute_data;
        if (_cursor.isNull(_cursorIndexOfAttributeData)) {
          _tmpAttribute_data = null;
        } else {
          _tmpAttribute_data = _cursor.getString(_cursorIndexOfAttributeData);
        }
        _result.setAttribute_data(_tmpAttribute_data);
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _result.setRoute_id(_tmpRoute_id);
        final boolean _tmpIsOrder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOrder);
        _tmpIsOrder = _tmp != 0;
        _result.setOrder(_tmpIsOrder);
        final boolean _tmpIsEvent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEvent);
        _tmpIsEvent = _tmp_1 != 0;
        _result.setEvent(_tmpIsEvent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row for routeId, ordered by seq_number in the direction sortAsc chooses. The
  // list is empty, not null, when nothing matches. A null routeId also gives an empty list,
  // because route_id = NULL matches no row.
  @Override
  public List<ScheduledStop> getScheduledStops(final String routeId, final boolean sortAsc) {
    // The sort direction is chosen inside SQL. With sortAsc true, both flag placeholders get 1:
    // the first key is seq_number ascending and the second is NULL for every row, so it has no
    // effect. With false, the first key is all NULL and the second sorts descending. For example,
    // seq_number values 3, 1, 2 come back as 1, 2, 3 for true and as 3, 2, 1 for false.
    final String _sql = "Select * from scheduled_stop where route_id = ? ORDER BY CASE WHEN ? = 1 THEN seq_number END ASC, CASE WHEN ? = 0 THEN seq_number END DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    // Positions 2 and 3 receive the same 1 or 0, one for each CASE. They must stay equal so that
    // exactly one of the two sort keys is active.
    _argIndex = 2;
    final int _tmp;
    _tmp = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at");
      final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
      final int _cursorIndexOfDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "drivers");
      final int _cursorIndexOfTruck = CursorUtil.getColumnIndexOrThrow(_cursor, "truck");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfAttributeData = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_data");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfIsOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrder");
      final int _cursorIndexOfIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "isEvent");
      // Sizes the list to the cursor's row count up front, so adding the rows does not make it
      // grow.
      final List<ScheduledStop> _result = new ArrayList<ScheduledStop>(_cursor.getCount());
      // The cursor starts before the first row, so each pass maps one row, and an empty result
      // skips the loop and returns the empty list.
      while(_cursor.moveToNext()) {
        final ScheduledStop _item;
        _item = new ScheduledStop();
        // The per-row mapping matches the single-row readers above: a null check for Strings,
        // direct reads for numbers, and non-zero meaning true for the two flags.
        _item.setTable_id(_cursor.getInt(_cursorIndexOfTableId));
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _item.setStop_id(_cursor.getInt(_cursorIndexOfStopId));
        final String _tmpSchedule_type;
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _tmpSchedule_type = null;
        } else {
          _tmpSchedule_type = _cursor.getString(_cursorIndexOfScheduleType);
        }
        _item.setSchedule_type(_tmpSchedule_type);
        _item.setScheduled_at(_cursor.getLong(_cursorIndexOfScheduledAt));
        _item.setSeq_number(_cursor.getInt(_cursorIndexOfSeqNumber));
        final String _tmpDrivers;
        if (_cursor.isNull(_cursorIndexOfDrivers)) {
          _tmpDrivers = null;
        } else {
          _tmpDrivers = _cursor.getString(_cursorIndexOfDrivers);
        }
        _item.setDrivers(_tmpDrivers);
        final String _tmpTruck;
        if (_cursor.isNull(_cursorIndexOfTruck)) {
          _tmpTruck = null;
        } else {
          _tmpTruck = _cursor.getString(_cursorIndexOfTruck);
        }
        _item.setTruck(_tmpTruck);
        final String _tmpSchedule_id;
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _tmpSchedule_id = null;
        } else {
          _tmpSchedule_id = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _item.setSchedule_id(_tmpSchedule_id);
        final String _tmpAttribute_data;
        if (_cursor.isNull(_cursorIndexOfAttributeData)) {
          _tmpAttribute_data = null;
        } else {
          _tmpAttribute_data = _cursor.getString(_cursorIndexOfAttributeData);
        }
        _item.setAttribute_data(_tmpAttribute_data);
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.setRoute_id(_tmpRoute_id);
        final boolean _tmpIsOrder;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOrder);
        _tmpIsOrder = _tmp_2 != 0;
        _item.setOrder(_tmpIsOrder);
        final boolean _tmpIsEvent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsEvent);
        _tmpIsEvent = _tmp_3 != 0;
        _item.setEvent(_tmpIsEvent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every scheduled stop across all routes, ordered by seq_number in the direction sortAsc
  // chooses. Rows with equal seq_number have no defined order among themselves.
  @Override
  public List<ScheduledStop> getScheduledStopsOrderBySeq(final boolean sortAsc) {
    final String _sql = "Select * from scheduled_stop ORDER BY CASE WHEN ? = 1 THEN seq_number END ASC, CASE WHEN ? = 0 THEN seq_number END DESC";
    // Only two placeholders here, both holding the sort flag, because this query has no route
    // filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    _tmp = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at");
      final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
      final int _cursorIndexOfDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "drivers");
      final int _cursorIndexOfTruck = CursorUtil.getColumnIndexOrThrow(_cursor, "truck");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfAttributeData = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_data");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfIsOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrder");
      final int _cursorIndexOfIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "isEvent");
      final List<ScheduledStop> _result = new ArrayList<ScheduledStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduledStop _item;
        _item = new ScheduledStop();
        _item.setTable_id(_cursor.getInt(_cursorIndexOfTableId));
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _item.setStop_id(_cursor.getInt(_cursorIndexOfStopId));
        final String _tmpSchedule_type;
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _tmpSchedule_type = null;
        } else {
          _tmpSchedule_type = _cursor.getString(_cursorIndexOfScheduleType);
        }
        _item.setSchedule_type(_tmpSchedule_type);
        _item.setScheduled_at(_cursor.getLong(_cursorIndexOfScheduledAt));
        _item.setSeq_number(_cursor.getInt(_cursorIndexOfSeqNumber));
        final String _tmpDrivers;
        if (_cursor.isNull(_cursorIndexOfDrivers)) {
          _tmpDrivers = null;
        } else {
          _tmpDrivers = _cursor.getString(_cursorIndexOfDrivers);
        }
        _item.setDrivers(_tmpDrivers);
        final String _tmpTruck;
        if (_cursor.isNull(_cursorIndexOfTruck)) {
          _tmpTruck = null;
        } else {
          _tmpTruck = _cursor.getString(_cursorIndexOfTruck);
        }
        _item.setTruck(_tmpTruck);
        final String _tmpSchedule_id;
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _tmpSchedule_id = null;
        } else {
          _tmpSchedule_id = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _item.setSchedule_id(_tmpSchedule_id);
        final String _tmpAttribute_data;
        if (_cursor.isNull(_cursorIndexOfAttributeData)) {
          _tmpAttribute_data = null;
        } else {
          _tmpAttribute_data = _cursor.getString(_cursorIndexOfAttributeData);
        }
        _item.setAttribute_data(_tmpAttribute_data);
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.setRoute_id(_tmpRoute_id);
        final boolean _tmpIsOrder;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOrder);
        _tmpIsOrder = _tmp_2 != 0;
        _item.setOrder(_tmpIsOrder);
        final boolean _tmpIsEvent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsEvent);
        _tmpIsEvent = _tmp_3 != 0;
        _item.setEvent(_tmpIsEvent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like getScheduledStops, but keeps only rows whose schedule_type is exactly the text 'order'.
  // routeId is the second parameter yet fills the first placeholder; sortAsc fills the other two.
  @Override
  public List<ScheduledStop> getScheduledStopsOrdersOnlyBySeq(final boolean sortAsc,
      final String routeId) {
    // 'order' is written into the SQL itself, so rows whose schedule_type is NULL or holds any
    // other text are left out.
    final String _sql = "Select * from scheduled_stop where route_id = ? AND schedule_type = 'order' ORDER BY CASE WHEN ? = 1 THEN seq_number END ASC, CASE WHEN ? = 0 THEN seq_number END DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at");
      final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
      final int _cursorIndexOfDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "drivers");
      final int _cursorIndexOfTruck = CursorUtil.getColumnIndexOrThrow(_cursor, "truck");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfAttributeData = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_data");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfIsOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrder");
      final int _cursorIndexOfIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "isEvent");
      final List<ScheduledStop> _result = new ArrayList<ScheduledStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduledStop _item;
        _item = new ScheduledStop();
        _item.setTable_id(_cursor.getInt(_cursorIndexOfTableId));
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _item.setStop_id(_cursor.getInt(_cursorIndexOfStopId));
        final String _tmpSchedule_type;
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _tmpSchedule_type = null;
        } else {
          _tmpSchedule_type = _cursor.getString(_cursorIndexOfScheduleType);
        }
        _item.setSchedule_type(_tmpSchedule_type);
        _item.setScheduled_at(_cursor.getLong(_cursorIndexOfScheduledAt));
        _item.setSeq_number(_cursor.getInt(_cursorIndexOfSeqNumber));
        final String _tmpDrivers;
        if (_cursor.isNull(_cursorIndexOfDrivers)) {
          _tmpDrivers = null;
        } else {
          _tmpDrivers = _cursor.getString(_cursorIndexOfDrivers);
        }
        _item.setDrivers(_tmpDrivers);
        final String _tmpTruck;
        if (_cursor.isNull(_cursorIndexOfTruck)) {
          _tmpTruck = null;
        } else {
          _tmpTruck = _cursor.getString(_cursorIndexOfTruck);
        }
        _item.setTruck(_tmpTruck);
        final String _tmpSchedule_id;
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _tmpSchedule_id = null;
        } else {
          _tmpSchedule_id = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _item.setSchedule_id(_tmpSchedule_id);
        final String _tmpAttribute_data;
        if (_cursor.isNull(_cursorIndexOfAttributeData)) {
          _tmpAttribute_data = null;
        } else {
          _tmpAttribute_data = _cursor.getString(_cursorIndexOfAttributeData);
        }
        _item.setAttribute_data(_tmpAttribute_data);
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.setRoute_id(_tmpRoute_id);
        final boolean _tmpIsOrder;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOrder);
        _tmpIsOrder = _tmp_2 != 0;
        _item.setOrder(_tmpIsOrder);
        final boolean _tmpIsEvent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsEvent);
        _tmpIsEvent = _tmp_3 != 0;
        _item.setEvent(_tmpIsEvent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose seq_number equals seqNumber and whose scheduled_at lies between startDate
  // and endDate, both ends included, ordered by stop_id in the direction sortAsc chooses. No route
  // or schedule_type filter is applied. For example, startDate 100 and endDate 200 keep rows at
  // 100 and 200 but not 201, and a startDate above endDate gives an empty list.
  @Override
  public List<ScheduledStop> getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(
      final boolean sortAsc, final Integer seqNumber, final long startDate, final long endDate) {
    final String _sql = "Select * from scheduled_stop where seq_number = ? AND scheduled_at >= ? AND scheduled_at <= ? ORDER BY CASE WHEN ? = 1 THEN stop_id END ASC, CASE WHEN ? = 0 THEN stop_id END DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // seqNumber is a boxed Integer. A null binds NULL, and since seq_number = NULL is never true,
    // the result is then empty.
    if (seqNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, seqNumber);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endDate);
    // Positions 4 and 5 drive the two CASE keys on stop_id, in the same way the seq_number sorts
    // work above; both must hold the same flag.
    _argIndex = 4;
    final int _tmp;
    _tmp = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 5;
    final int _tmp_1;
    _tmp_1 = sortAsc ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_id");
      final int _cursorIndexOfScheduleType = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_type");
      final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_at");
      final int _cursorIndexOfSeqNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seq_number");
      final int _cursorIndexOfDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "drivers");
      final int _cursorIndexOfTruck = CursorUtil.getColumnIndexOrThrow(_cursor, "truck");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
      final int _cursorIndexOfAttributeData = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_data");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfIsOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrder");
      final int _cursorIndexOfIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "isEvent");
      // One ScheduledStop is built per matching row, in the order SQLite returns them after the
      // ORDER BY.
      final List<ScheduledStop> _result = new ArrayList<ScheduledStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduledStop _item;
        _item = new ScheduledStop();
        _item.setTable_id(_cursor.getInt(_cursorIndexOfTableId));
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _item.setStop_id(_cursor.getInt(_cursorIndexOfStopId));
        final String _tmpSchedule_type;
        if (_cursor.isNull(_cursorIndexOfScheduleType)) {
          _tmpSchedule_type = null;
        } else {
          _tmpSchedule_type = _cursor.getString(_cursorIndexOfScheduleType);
        }
        _item.setSchedule_type(_tmpSchedule_type);
        _item.setScheduled_at(_cursor.getLong(_cursorIndexOfScheduledAt));
        _item.setSeq_number(_cursor.getInt(_cursorIndexOfSeqNumber));
        final String _tmpDrivers;
        if (_cursor.isNull(_cursorIndexOfDrivers)) {
          _tmpDrivers = null;
        } else {
          _tmpDrivers = _cursor.getString(_cursorIndexOfDrivers);
        }
        _item.setDrivers(_tmpDrivers);
        final String _tmpTruck;
        if (_cursor.isNull(_cursorIndexOfTruck)) {
          _tmpTruck = null;
        } else {
          _tmpTruck = _cursor.getString(_cursorIndexOfTruck);
        }
        _item.setTruck(_tmpTruck);
        final String _tmpSchedule_id;
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _tmpSchedule_id = null;
        } else {
          _tmpSchedule_id = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _item.setSchedule_id(_tmpSchedule_id);
        final String _tmpAttribute_data;
        if (_cursor.isNull(_cursorIndexOfAttributeData)) {
          _tmpAttribute_data = null;
        } else {
          _tmpAttribute_data = _cursor.getString(_cursorIndexOfAttributeData);
        }
        _item.setAttribute_data(_tmpAttribute_data);
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.setRoute_id(_tmpRoute_id);
        final boolean _tmpIsOrder;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOrder);
        _tmpIsOrder = _tmp_2 != 0;
        _item.setOrder(_tmpIsOrder);
        final boolean _tmpIsEvent;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsEvent);
        _tmpIsEvent = _tmp_3 != 0;
        _item.setEvent(_tmpIsEvent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no type converters: every column is bound and read as a String, a
  // number, or a boolean stored as 0 or 1.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
