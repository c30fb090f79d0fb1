/*
 * Keeps a local table of service_order_cod_buffer rows and reads them back as
 * ServiceOrderCodBuffer objects. Each row holds a service order id, coordinates, a timestamp,
 * type, note, try count, payment amount, sync flag and cod id. Writes run in their own
 * transaction: insert, update by key, delete by key and delete all. Reads run one query, copy each
 * cursor row field by field into a new entity, and close the cursor and release the statement in a
 * finally block. The pending reads and their counts use the same filters (num_tries < 5, plus
 * is_sync == 0 for the sync variants), so each count matches the size of its list.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All query objects are final and built once in the constructor, then reused by every call on this
 * instance.
 */
public final class ServiceOrderCodBufferDao_Impl implements ServiceOrderCodBufferDao {
  /**
   * Database that every statement runs on; its beginTransaction and endTransaction calls wrap each
   * write below.
   */
  private final RoomDatabase __db;

  /**
   * Binds the eleven columns of one entity into the INSERT OR REPLACE statement; insertCod uses it
   * and never sees the SQL text.
   */
  private final EntityInsertionAdapter<ServiceOrderCodBuffer> __insertionAdapterOfServiceOrderCodBuffer;

  /**
   * Updates the row whose buffer_id matches the entity's; handle returns how many rows changed.
   */
  private final EntityDeletionOrUpdateAdapter<ServiceOrderCodBuffer> __updateAdapterOfServiceOrderCodBuffer;

  /**
   * Parameterised delete by buffer_id, shared across calls; each use must acquire and then release
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderCodBuffer;

  /**
   * Unparameterised delete of every row, shared the same way as the keyed delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapters and shared statements; no SQL runs against the table here.
   */
  public ServiceOrderCodBufferDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderCodBuffer = new EntityInsertionAdapter<ServiceOrderCodBuffer>(__db) {
      @Override
      protected String createQuery() {
        // A buffer_id of 0 is bound through nullif as NULL, so a new entity left at the default 0
        // gets its key from the table. Any other value is inserted as given. With OR REPLACE, a
        // clash with an existing buffer_id replaces that row.
        return "INSERT OR REPLACE INTO `service_order_cod_buffer` (`buffer_id`,`service_order_id`,`lat`,`lon`,`timestamp`,`cod_type`,`cod_note`,`num_tries`,`payment_amount`,`is_sync`,`cod_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ServiceOrderCodBuffer entity) {
        // Bound even for a new entity, because the query's nullif turns 0 into NULL so the table
        // supplies the key.
        statement.bindLong(1, entity.buffer_id);
        // Each nullable String column is checked first, so a null field is stored as SQL NULL
        // instead of being passed to bindString.
        if (entity.service_order_id == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.service_order_id);
        }
        // lat and lon are primitives, so they always hold a number and need no null check.
        statement.bindDouble(3, entity.lat);
        statement.bindDouble(4, entity.lon);
        // The timestamp is stored exactly as the long it holds; no unit conversion happens here.
        statement.bindLong(5, entity.timestamp);
        if (entity.cod_type == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.cod_type);
        }
        if (entity.cod_note == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.cod_note);
        }
        // num_tries is an int widened to long; the pending queries compare it against 5.
        statement.bindLong(8, entity.num_tries);
        if (entity.payment_amount == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.payment_amount);
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. The readers map any nonzero value back to true, and the
        // sync filters test for exactly 0.
        _tmp = entity.isSync ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.cod_id == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.cod_id);
        }
      }
    };
    this.__updateAdapterOfServiceOrderCodBuffer = new EntityDeletionOrUpdateAdapter<ServiceOrderCodBuffer>(__db) {
      @Override
      protected String createQuery() {
        // WHERE buffer_id = ? means an entity whose key has no row changes nothing. OR ABORT makes
        // a constraint clash throw instead of replacing rows.
        return "UPDATE OR ABORT `service_order_cod_buffer` SET `buffer_id` = ?,`service_order_id` = ?,`lat` = ?,`lon` = ?,`timestamp` = ?,`cod_type` = ?,`cod_note` = ?,`num_tries` = ?,`payment_amount` = ?,`is_sync` = ?,`cod_id` = ? WHERE `buffer_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ServiceOrderCodBuffer entity) {
        // Position 1 rewrites buffer_id with the value that position 12 matches on. Both come from
        // the same field, so an update never moves a row to a new key.
        statement.bindLong(1, entity.buffer_id);
        if (entity.service_order_id == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.service_order_id);
        }
        // The binding order follows the column list of the UPDATE text; reordering either one
        // alone would write values into the wrong columns.
        statement.bindDouble(3, entity.lat);
        statement.bindDouble(4, entity.lon);
        statement.bindLong(5, entity.timestamp);
        if (entity.cod_type == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.cod_type);
        }
        if (entity.cod_note == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.cod_note);
        }
        statement.bindLong(8, entity.num_tries);
        if (entity.payment_amount == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.payment_amount);
        }
        final int _tmp;
        _tmp = entity.isSync ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.cod_id == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.cod_id);
        }
        // WHERE key: for example, an entity with buffer_id 7 updates the row with id 7, or nothing
        // if no such row exists.
        statement.bindLong(12, entity.buffer_id);
      }
    };
    this.__preparedStmtOfDeleteServiceOrderCodBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows whose buffer_id equals the bound id; other rows are untouched.
        final String _query = "Delete from service_order_cod_buffer where buffer_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this empties the table, including rows not yet synced or still
        // under 5 tries.
        final String _query = "DELETE FROM service_order_cod_buffer";
        return _query;
      }
    };
  }

  @Override
  public void insertCod(final ServiceOrderCodBuffer serviceOrderCodBuffer) {
    // Fails fast if called inside a suspending transaction, before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The new row id the adapter could return is discarded, so callers cannot learn the key the
      // table assigned.
      __insertionAdapterOfServiceOrderCodBuffer.insert(serviceOrderCodBuffer);
      // The transaction commits only if this line is reached; if insert throws, endTransaction in
      // finally rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateServiceOrderCodBuffer(final ServiceOrderCodBuffer serviceOrderCodBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For one entity the total is 0 or 1: 1 when a row with its buffer_id existed, 0 otherwise.
      // Callers can use it to detect a missing row.
      int _total = 0;
      _total +=__updateAdapterOfServiceOrderCodBuffer.handle(serviceOrderCodBuffer);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceOrderCodBuffer(final int buffer_id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding. The outer finally releases it even if the
    // delete throws, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderCodBuffer.acquire();
    int _argIndex = 1;
    // The int id is widened to long for binding.
    _stmt.bindLong(_argIndex, buffer_id);
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is ignored, so deleting an id that does not exist passes
        // silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteServiceOrderCodBuffer.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No arguments are bound; the same shared-statement acquire and release rules apply as in the
    // keyed delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Runs inside its own transaction, so a failure part way rolls back and leaves the table
        // as it was.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long fetchPendingCount() {
    // This counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_cod_buffer where num_tries < 5";
    // Zero arguments, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on this database; the cursor must be closed in the finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields exactly one row, so the 0L branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to its pool, so _statement must not be touched after this.
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderCodBuffer> fetchPending() {
    // Rows at 5 or more tries are left out, highest buffer_id first. Example: ids 3, 8 and 5 with
    // tries 0, 2 and 5 return 8 then 3; id 5 is excluded because 5 is not < 5.
    final String _sql = "select * from service_order_cod_buffer where num_tries < 5 ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query and throw if a column is absent, so
      // the column order of select * does not matter.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCodType = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_type");
      final int _cursorIndexOfCodNote = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_note");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfPaymentAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_amount");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfCodId = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_id");
      // The list is presized from the cursor's row count, so adding rows does not grow it.
      final List<ServiceOrderCodBuffer> _result = new ArrayList<ServiceOrderCodBuffer>(_cursor.getCount());
      // Each loop pass builds a fresh entity, so the returned objects share no state with each
      // other.
      while(_cursor.moveToNext()) {
        final ServiceOrderCodBuffer _item;
        _item = new ServiceOrderCodBuffer();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        // Mirrors the null binding on write: SQL NULL becomes a Java null, not an empty string.
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _item.service_order_id = null;
        } else {
          _item.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfCodType)) {
          _item.cod_type = null;
        } else {
          _item.cod_type = _cursor.getString(_cursorIndexOfCodType);
        }
        if (_cursor.isNull(_cursorIndexOfCodNote)) {
          _item.cod_note = null;
        } else {
          _item.cod_note = _cursor.getString(_cursorIndexOfCodNote);
        }
        // The stored try count comes back as an int; every row here has a value below 5 because of
        // the WHERE clause.
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfPaymentAmount)) {
          _item.payment_amount = null;
        } else {
          _item.payment_amount = _cursor.getString(_cursorIndexOfPaymentAmount);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
        // Any nonzero stored value reads as true, matching the 1/0 written by the adapters.
        _item.isSync = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfCodId)) {
          _item.cod_id = null;
        } else {
          _item.cod_id = _cursor.getString(_cursorIndexOfCodId);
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
  public List<ServiceOrderCodBuffer> fetchSyncPending() {
    // Adds is_sync == 0 to the pending filter. Example: id 8 with tries 2 and is_sync 1 is
    // dropped, while id 3 with tries 0 and is_sync 0 is kept.
    final String _sql = "select * from service_order_cod_buffer where num_tries < 5 AND is_sync == 0 ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCodType = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_type");
      final int _cursorIndexOfCodNote = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_note");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfPaymentAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_amount");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfCodId = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_id");
      // Same row mapping as fetchPending; only the WHERE clause differs, so a schema change must
      // be applied to both.
      final List<ServiceOrderCodBuffer> _result = new ArrayList<ServiceOrderCodBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderCodBuffer _item;
        _item = new ServiceOrderCodBuffer();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _item.service_order_id = null;
        } else {
          _item.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfCodType)) {
          _item.cod_type = null;
        } else {
          _item.cod_type = _cursor.getString(_cursorIndexOfCodType);
        }
        if (_cursor.isNull(_cursorIndexOfCodNote)) {
          _item.cod_note = null;
        } else {
          _item.cod_note = _cursor.getString(_cursorIndexOfCodNote);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfPaymentAmount)) {
          _item.payment_amount = null;
        } else {
          _item.payment_amount = _cursor.getString(_cursorIndexOfPaymentAmount);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
        // The result can only hold false here, since the query selects rows with is_sync equal to
        // 0.
        _item.isSync = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfCodId)) {
          _item.cod_id = null;
        } else {
          _item.cod_id = _cursor.getString(_cursorIndexOfCodId);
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
  public long fetchSyncPendingCount() {
    // Counts only unsynced rows with fewer than 5 tries, the same rows fetchSyncPending returns.
    final String _sql = "select COUNT(*) from service_order_cod_buffer where num_tries < 5 AND is_sync == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Read by column position 0, the only column COUNT(*) produces.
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

  @Override
  public List<ServiceOrderCodBuffer> fetchCodBufferByOrderId(final String serviceOrderId,
      final boolean isSync) {
    // Matches on both the order id and the sync flag. A null serviceOrderId binds NULL, and
    // service_order_id = NULL matches nothing in SQL, so the result is an empty list.
    final String _sql = "select * from service_order_cod_buffer where service_order_id=? AND is_sync=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (serviceOrderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceOrderId);
    }
    // The second placeholder takes the flag as 1 or 0, the same encoding the adapters write.
    _argIndex = 2;
    final int _tmp;
    _tmp = isSync ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCodType = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_type");
      final int _cursorIndexOfCodNote = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_note");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfPaymentAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_amount");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfCodId = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_id");
      // No ORDER BY in this query, so callers should not rely on the order of the rows.
      final List<ServiceOrderCodBuffer> _result = new ArrayList<ServiceOrderCodBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderCodBuffer _item;
        _item = new ServiceOrderCodBuffer();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _item.service_order_id = null;
        } else {
          _item.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfCodType)) {
          _item.cod_type = null;
        } else {
          _item.cod_type = _cursor.getString(_cursorIndexOfCodType);
        }
        if (_cursor.isNull(_cursorIndexOfCodNote)) {
          _item.cod_note = null;
        } else {
          _item.cod_note = _cursor.getString(_cursorIndexOfCodNote);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfPaymentAmount)) {
          _item.payment_amount = null;
        } else {
          _item.payment_amount = _cursor.getString(_cursorIndexOfPaymentAmount);
        }
        // Named _tmp_1 because _tmp in this method already holds the bound sync flag.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSync);
        _item.isSync = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfCodId)) {
          _item.cod_id = null;
        } else {
          _item.cod_id = _cursor.getString(_cursorIndexOfCodId);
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
  public List<ServiceOrderCodBuffer> fetchCodBufferByOrderId(final String serviceOrderId) {
    // Returns every buffered row for the order, synced or not and at any try count, in no defined
    // order.
    final String _sql = "select * from service_order_cod_buffer where service_order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id gives an empty list here too, because equality with NULL is never true.
    if (serviceOrderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceOrderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCodType = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_type");
      final int _cursorIndexOfCodNote = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_note");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfPaymentAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_amount");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfCodId = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_id");
      // The list is empty, not null, when no row matches.
      final List<ServiceOrderCodBuffer> _result = new ArrayList<ServiceOrderCodBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderCodBuffer _item;
        _item = new ServiceOrderCodBuffer();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _item.service_order_id = null;
        } else {
          _item.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfCodType)) {
          _item.cod_type = null;
        } else {
          _item.cod_type = _cursor.getString(_cursorIndexOfCodType);
        }
        if (_cursor.isNull(_cursorIndexOfCodNote)) {
          _item.cod_note = null;
        } else {
          _item.cod_note = _cursor.getString(_cursorIndexOfCodNote);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfPaymentAmount)) {
          _item.payment_amount = null;
        } else {
          _item.payment_amount = _cursor.getString(_cursorIndexOfPaymentAmount);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
        _item.isSync = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfCodId)) {
          _item.cod_id = null;
        } else {
          _item.cod_id = _cursor.getString(_cursorIndexOfCodId);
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
  public ServiceOrderCodBuffer fetchCodBufferByBufferId(final int buffer_id) {
    // Looks up a single row by buffer_id.
    final String _sql = "select * from service_order_cod_buffer where buffer_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as a long from the int parameter, the same way the keyed delete binds it.
    _statement.bindLong(_argIndex, buffer_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCodType = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_type");
      final int _cursorIndexOfCodNote = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_note");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfPaymentAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_amount");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfCodId = CursorUtil.getColumnIndexOrThrow(_cursor, "cod_id");
      final ServiceOrderCodBuffer _result;
      // Only the first row is read. When no row has the id, moveToFirst is false and the method
      // returns null, which callers must check.
      if(_cursor.moveToFirst()) {
        _result = new ServiceOrderCodBuffer();
        _result.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _result.service_order_id = null;
        } else {
          _result.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        _result.lon = _cursor.getDouble(_cursorIndexOfLon);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfCodType)) {
          _result.cod_type = null;
        } else {
          _result.cod_type = _cursor.getString(_cursorIndexOfCodType);
        }
        if (_cursor.isNull(_cursorIndexOfCodNote)) {
          _result.cod_note = null;
        } else {
          _result.cod_note = _cursor.getString(_cursorIndexOfCodNote);
        }
        _result.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfPaymentAmount)) {
          _result.payment_amount = null;
        } else {
          _result.payment_amount = _cursor.getString(_cursorIndexOfPaymentAmount);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
        _result.isSync = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfCodId)) {
          _result.cod_id = null;
        } else {
          _result.cod_id = _cursor.getString(_cursorIndexOfCodId);
        }
      } else {
        // A missing id yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps to a primitive, a String or a boolean, so no type converters are listed and
   * the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
