/*
 * Stores, deletes and reads ServiceOrderEvent rows in the service_order_event_buffer table of a
 * Room database. The constructor prepares an INSERT OR REPLACE adapter and a shared
 * delete-by-buffer_id statement, and inserts and deletes each run in their own transaction.
 * fetchPending returns the rows with num_tries below 5, oldest timestamp first, and
 * fetchPendingCount counts the same rows. Reads map each cursor row by column name into a new
 * ServiceOrderEvent. order_reason_code and images_counter go through setters; the other fields are
 * written directly.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings(value = { "unchecked", "deprecation" })
public final class ServiceOrderEventBufferDao_Impl implements ServiceOrderEventBufferDao {
  // Database that every statement and query in this DAO runs against.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement that insertEventBuffer uses.
  private final EntityInsertionAdapter<ServiceOrderEvent> __insertionAdapterOfServiceOrderEvent;

  // Reusable DELETE statement; each delete call acquires it and returns it through release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderEventBuffer;

  public ServiceOrderEventBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderEvent = new EntityInsertionAdapter<ServiceOrderEvent>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a buffer_id of 0 into NULL so the key is assigned by the database; any
        // other id replaces its row. For example, saving an event fetched with buffer_id 12 after
        // raising num_tries overwrites row 12.
        return "INSERT OR REPLACE INTO `service_order_event_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`event_type_to_server`,`event_type`,`notes`,`delayed_reason`,`lat`,`lon`,`timestamp`,`num_tries`,`load_table_id`,`dtdl_order_id`,`order_reason_code`,`images_counter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderEvent value) {
        // service_order_id is bound as a number with no null check, unlike the doc buffer, where
        // it is a nullable string.
        stmt.bindLong(1, value.buffer_id);
        stmt.bindLong(2, value.service_order_id);
        if (value.service_order_number == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.service_order_number);
        }
        if (value.event_type_to_server == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.event_type_to_server);
        }
        if (value.event_type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.event_type);
        }
        if (value.notes == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.notes);
        }
        if (value.delayed_reason == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.delayed_reason);
        }
        stmt.bindDouble(8, value.lat);
        stmt.bindDouble(9, value.lon);
        if (value.timestamp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.timestamp);
        }
        // num_tries is the count that fetchPending and fetchPendingCount compare against 5.
        stmt.bindLong(11, value.num_tries);
        if (value.load_table_id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.load_table_id);
        }
        if (value.dtdl_order_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.dtdl_order_id);
        }
        // order_reason_code and images_counter are read through getters, the others as fields;
        // images_counter has no null branch and is always stored as a number.
        if (value.getOrder_reason_code() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOrder_reason_code());
        }
        stmt.bindLong(15, value.getImages_counter());
      }
    };
    // The ? is bound per call, so one compiled statement serves every buffer_id.
    this.__preparedStmtOfDeleteServiceOrderEventBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_event_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEventBuffer(final ServiceOrderEvent bufferEntry) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, the transaction ends without being marked successful and the insert is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfServiceOrderEvent.insert(bufferEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceOrderEventBuffer(final int bufferId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement must be released in the outer finally, even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderEventBuffer.acquire();
    int _argIndex = 1;
    // An id with no matching row deletes nothing and raises no error.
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
      __preparedStmtOfDeleteServiceOrderEventBuffer.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderEvent> fetchPending() {
    // Ascending timestamp returns events in the order they were recorded; rows with a NULL
    // timestamp sort ahead of all others in SQLite's ascending order.
    final String _sql = "select * from service_order_event_buffer where num_tries < 5 ORDER BY timestamp ASC";
    // No arguments are bound, so the query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop; a missing column throws.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfEventTypeToServer = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type_to_server");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfDelayedReason = CursorUtil.getColumnIndexOrThrow(_cursor, "delayed_reason");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfOrderReasonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "order_reason_code");
      final int _cursorIndexOfImagesCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "images_counter");
      // Sized from the row count; no pending rows gives an empty list.
      final List<ServiceOrderEvent> _result = new ArrayList<ServiceOrderEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderEvent _item;
        _item = new ServiceOrderEvent();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        // service_order_id is read as int without a null check, matching how bind writes it.
        _item.service_order_id = _cursor.getInt(_cursorIndexOfServiceOrderId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _item.service_order_number = null;
        } else {
          _item.service_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        if (_cursor.isNull(_cursorIndexOfEventTypeToServer)) {
          _item.event_type_to_server = null;
        } else {
          _item.event_type_to_server = _cursor.getString(_cursorIndexOfEventTypeToServer);
        }
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _item.event_type = null;
        } else {
          _item.event_type = _cursor.getString(_cursorIndexOfEventType);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDelayedReason)) {
          _item.delayed_reason = null;
        } else {
          _item.delayed_reason = _cursor.getString(_cursorIndexOfDelayedReason);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _item.load_table_id = null;
        } else {
          _item.load_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        // dtdl_order_id is staged in a local before assignment. The next two values go through
        // setters, so any logic in those setters runs on every row read.
        String _tmpDtdl_order_id;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdl_order_id = null;
        } else {
          _tmpDtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.dtdl_order_id = _tmpDtdl_order_id;
        String _tmpOrder_reason_code;
        if (_cursor.isNull(_cursorIndexOfOrderReasonCode)) {
          _tmpOrder_reason_code = null;
        } else {
          _tmpOrder_reason_code = _cursor.getString(_cursorIndexOfOrderReasonCode);
        }
        _item.setOrder_reason_code(_tmpOrder_reason_code);
        final int _tmpImages_counter;
        _tmpImages_counter = _cursor.getInt(_cursorIndexOfImagesCounter);
        _item.setImages_counter(_tmpImages_counter);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are released even when mapping throws; the query object returns to a shared pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // Only rows with fewer than 5 tries are counted, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_event_buffer where num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) without GROUP BY returns exactly one row, so the 0 fallback only covers a cursor
      // with no rows.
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

  // Lists the type converters this DAO needs; none, since every field maps to a plain column type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
