/*
 * Stores, lists, counts and deletes buffered service order notes in the service_order_notes_buffer
 * SQLite table through Room. The constructor builds one insert adapter and one shared delete
 * statement, both bound to the given RoomDatabase. insert and deleteServiceOrderNotesBuffer each
 * run inside their own transaction. getNotes, fetchServiceOrder and fetchPending map every row of
 * a select * into a new ServiceOrderNote, looking columns up by name. fetchPendingCount uses the
 * same num_tries filter as fetchPending but returns only a number. Every method checks that it is
 * not inside a suspending transaction before touching the database, and releases its cursor and
 * statement in a finally block.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ServiceOrderNoteBufferDao against one RoomDatabase. Each method opens its own
 * transaction or query, so one method's work does not depend on another having been called first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderNoteBufferDao_Impl implements ServiceOrderNoteBufferDao {
  // The database that owns every transaction and statement used here. It is fixed at construction.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for a ServiceOrderNote. It is created once and reused by every
  // insert call.
  private final EntityInsertionAdapter<ServiceOrderNote> __insertionAdapterOfServiceOrderNote;

  // Compiled DELETE by buffer_id. It is shared between calls, so each use must pair acquire with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderNotesBuffer;

  public ServiceOrderNoteBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the bind indexes 1 to 10 must stay in the same order. If one is moved
    // without the other, values land in the wrong columns.
    this.__insertionAdapterOfServiceOrderNote = new EntityInsertionAdapter<ServiceOrderNote>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 when buffer_id is 0, so a note with id 0 does not
        // insert the literal key 0. OR ABORT makes a constraint clash throw and roll back the
        // statement.
        return "INSERT OR ABORT INTO `service_order_notes_buffer` (`buffer_id`,`service_order_id`,`message`,`lat`,`lon`,`timestamp`,`num_tries`,`load_table_id`,`dtdl_order_id`,`notes_created_by`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderNote value) {
        // buffer_id is bound as a number even when 0; the SQL turns that 0 into NULL.
        stmt.bindLong(1, value.buffer_id);
        // Each nullable text column is bound as SQL NULL when the Java value is null. Passing null
        // to bindString would not bind NULL.
        if (value.getService_order_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService_order_id());
        }
        if (value.message == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.message);
        }
        // lat and lon are bound directly as doubles, with no null check.
        stmt.bindDouble(4, value.getLat());
        stmt.bindDouble(5, value.getLon());
        // timestamp is the only nullable numeric value bound here. A null Long becomes SQL NULL,
        // not 0.
        if (value.timestamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.timestamp);
        }
        // num_tries is stored as given. fetchPending and fetchPendingCount filter on this column.
        stmt.bindLong(7, value.getNum_tries());
        if (value.getLoad_table_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLoad_table_id());
        }
        if (value.getDtdl_order_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDtdl_order_id());
        }
        if (value.getNotesCreatedBy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNotesCreatedBy());
        }
      }
    };
    // Holds the delete SQL. SharedSQLiteStatement compiles it once and hands the same statement to
    // one caller at a time.
    this.__preparedStmtOfDeleteServiceOrderNotesBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_notes_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ServiceOrderNote serviceOrderNote) {
    // Fails fast if called from a suspending Room transaction, where this blocking call could run
    // on the wrong thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfServiceOrderNote.insert(serviceOrderNote);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction never stays open.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceOrderNotesBuffer(final int buffer_id) {
    // Same guard as insert: this blocking delete must not run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderNotesBuffer.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction begins. The acquired statement is already reserved
    // for this call.
    _stmt.bindLong(_argIndex, buffer_id);
    try {
      __db.beginTransaction();
      try {
        // Deletes at most the rows whose buffer_id equals the argument. An id with no match
        // deletes nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in the outer finally hands the shared statement back even if the transaction
      // fails. Without it, later deletes could not reuse it.
      __preparedStmtOfDeleteServiceOrderNotesBuffer.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderNote> getNotes() {
    // Reads every buffered note with no filter and no ORDER BY, so row order is whatever SQLite
    // returns.
    final String _sql = "select * from service_order_notes_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first. null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop. A missing column throws here instead
      // of reading wrong data later.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfNotesCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "notes_created_by");
      // The list is sized from the row count, so an empty table returns an empty list, never null.
      final List<ServiceOrderNote> _result = new ArrayList<ServiceOrderNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderNote _item;
        _item = new ServiceOrderNote();
        // buffer_id is read with getInt into an int-typed value. Keys beyond the int range would
        // not fit.
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpService_order_id;
        // Checking isNull first keeps SQL NULL as Java null instead of relying on what getString
        // returns for NULL.
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpService_order_id);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.message = _tmpMessage;
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        // A NULL timestamp stays null in the Long rather than becoming 0.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        final String _tmpLoad_table_id;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoad_table_id = null;
        } else {
          _tmpLoad_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoad_table_id);
        final String _tmpDtdl_order_id;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdl_order_id = null;
        } else {
          _tmpDtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdl_order_id);
        final String _tmpNotesCreatedBy;
        if (_cursor.isNull(_cursorIndexOfNotesCreatedBy)) {
          _tmpNotesCreatedBy = null;
        } else {
          _tmpNotesCreatedBy = _cursor.getString(_cursorIndexOfNotesCreatedBy);
        }
        _item.setNotesCreatedBy(_tmpNotesCreatedBy);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderNote> fetchServiceOrder(final String id) {
    // Returns only the notes of one order, highest buffer_id first. For example, ids 3, 7 and 5
    // come back as 7, 5, 3.
    final String _sql = "select * from service_order_notes_buffer where service_order_id = ? ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL. Because service_order_id = NULL is never true in SQL, that call
    // returns an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Same blocking-call guard as the other queries.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfNotesCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "notes_created_by");
      // The row mapping below matches getNotes column for column. A new column must be added to
      // all three list methods.
      final List<ServiceOrderNote> _result = new ArrayList<ServiceOrderNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderNote _item;
        _item = new ServiceOrderNote();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpService_order_id;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpService_order_id);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.message = _tmpMessage;
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        // num_tries is read as an int with no null check, unlike the text and timestamp columns.
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        final String _tmpLoad_table_id;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoad_table_id = null;
        } else {
          _tmpLoad_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoad_table_id);
        final String _tmpDtdl_order_id;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdl_order_id = null;
        } else {
          _tmpDtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdl_order_id);
        final String _tmpNotesCreatedBy;
        if (_cursor.isNull(_cursorIndexOfNotesCreatedBy)) {
          _tmpNotesCreatedBy = null;
        } else {
          _tmpNotesCreatedBy = _cursor.getString(_cursorIndexOfNotesCreatedBy);
        }
        _item.setNotesCreatedBy(_tmpNotesCreatedBy);
        _result.add(_item);
      }
      // The list keeps the SQL order, newest buffer_id first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderNote> fetchPending() {
    // Keeps only rows whose num_tries is below 5, again sorted by buffer_id descending. A row with
    // num_tries of 5 or more drops out of this list but stays in the table.
    final String _sql = "select * from service_order_notes_buffer where num_tries < 5 ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfNotesCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "notes_created_by");
      // If no row passes the filter, the list is empty.
      final List<ServiceOrderNote> _result = new ArrayList<ServiceOrderNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderNote _item;
        _item = new ServiceOrderNote();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpService_order_id;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpService_order_id);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.message = _tmpMessage;
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        // The num_tries value read here is the same one the WHERE clause tested, so it is always
        // below 5 in this result.
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        final String _tmpLoad_table_id;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoad_table_id = null;
        } else {
          _tmpLoad_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoad_table_id);
        final String _tmpDtdl_order_id;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdl_order_id = null;
        } else {
          _tmpDtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdl_order_id);
        final String _tmpNotesCreatedBy;
        if (_cursor.isNull(_cursorIndexOfNotesCreatedBy)) {
          _tmpNotesCreatedBy = null;
        } else {
          _tmpNotesCreatedBy = _cursor.getString(_cursorIndexOfNotesCreatedBy);
        }
        _item.setNotesCreatedBy(_tmpNotesCreatedBy);
        _result.add(_item);
      }
      // Returned items are new objects that are not linked to the database. Changing them does not
      // change stored rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_notes_buffer where num_tries < 5";
    // No arguments, so the pooled query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row even on an empty table. The else branch returns 0 if no row comes
      // back.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column of the COUNT result.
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

  // Returns an empty list because every column here maps to a plain type that needs no Room type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
