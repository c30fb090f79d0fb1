/*
 * Stores, updates, reads and deletes rows of the service_order_services_buffer_v1 table as
 * ServiceOrderServicesRenderedBuffer entities through a RoomDatabase. The constructor builds three
 * statement holders on the one database handle: an insert adapter, an update adapter keyed on
 * buffer_id, and a shared delete statement. Each write runs inside its own begin, mark-successful,
 * end transaction. Each read binds its argument into a pooled RoomSQLiteQuery, walks a Cursor, and
 * copies the eleven columns into new entities, turning SQL NULL into Java null for the
 * object-typed fields. Each of the five overridden methods first calls
 * assertNotSuspendingTransaction.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderServicesRenderedBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderServicesRenderedBufferDao_Impl implements ServiceOrderServicesRenderedBufferDao {
  // Database handle that every adapter and statement below is bound to in the constructor, so one
  // instance of this class works against exactly one database.
  private final RoomDatabase __db;

  // Builds and binds the INSERT statement; as a SharedSQLiteStatement it can reuse its compiled
  // statement between calls instead of recompiling each time.
  private final EntityInsertionAdapter<ServiceOrderServicesRenderedBuffer> __insertionAdapterOfServiceOrderServicesRenderedBuffer;

  // Used here only for updates; it matches the target row by buffer_id, so an entity whose id is
  // not in the table changes nothing.
  private final EntityDeletionOrUpdateAdapter<ServiceOrderServicesRenderedBuffer> __updateAdapterOfServiceOrderServicesRenderedBuffer;

  // Parameterised DELETE by buffer_id, acquired and released around each
  // deleteServiceOrderServiceBuffer call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderServiceBuffer;

  // Only creates the statement holders; no SQL is compiled until a statement is first acquired.
  public ServiceOrderServicesRenderedBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderServicesRenderedBuffer = new EntityInsertionAdapter<ServiceOrderServicesRenderedBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) passes NULL instead of 0 for buffer_id, so an entity whose id is still 0 is
        // written with NULL and the database chooses the key, while a nonzero id is written as
        // given. OR ABORT makes a constraint failure abort the statement and throw rather than
        // replace an existing row.
        return "INSERT OR ABORT INTO `service_order_services_buffer_v1` (`buffer_id`,`service_order_id`,`service_order_number`,`items_list_str`,`lat`,`lon`,`timestamp`,`num_tries`,`load_table_id`,`items_details_str`,`dtdl_order_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          ServiceOrderServicesRenderedBuffer entity) {
        // Parameter indexes 1 to 11 follow the column list in createQuery exactly; changing the
        // order of either without the other would write values into the wrong columns.
        stmt.bindLong(1, entity.getBuffer_id());
        // String fields are checked for null and bound with bindNull, since bindString needs a
        // non-null value.
        if (entity.getService_order_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getService_order_id());
        }
        if (entity.getService_order_number() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getService_order_number());
        }
        if (entity.getItems_list_str() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getItems_list_str());
        }
        // lat and lon are bound without a null check, unlike the string and timestamp fields.
        stmt.bindDouble(5, entity.getLat());
        stmt.bindDouble(6, entity.getLon());
        // Timestamp is a nullable Long; it is unboxed for bindLong only after the null check.
        if (entity.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, entity.getTimestamp());
        }
        // num_tries is bound with no null check; fetchPending filters on this column.
        stmt.bindLong(8, entity.getNum_tries());
        if (entity.getLoad_table_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getLoad_table_id());
        }
        if (entity.getItems_details_str() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getItems_details_str());
        }
        if (entity.getDtdl_order_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getDtdl_order_id());
        }
      }
    };
    this.__updateAdapterOfServiceOrderServicesRenderedBuffer = new EntityDeletionOrUpdateAdapter<ServiceOrderServicesRenderedBuffer>(__db) {
      @Override
      protected String createQuery() {
        // SET rewrites every column, including buffer_id itself, and the last placeholder selects
        // the row by the entity's id; both get the same value, so the key stays unchanged. OR
        // ABORT throws on a constraint failure.
        return "UPDATE OR ABORT `service_order_services_buffer_v1` SET `buffer_id` = ?,`service_order_id` = ?,`service_order_number` = ?,`items_list_str` = ?,`lat` = ?,`lon` = ?,`timestamp` = ?,`num_tries` = ?,`load_table_id` = ?,`items_details_str` = ?,`dtdl_order_id` = ? WHERE `buffer_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          ServiceOrderServicesRenderedBuffer entity) {
        // Indexes 1 to 11 mirror the insert binding; only index 12, the WHERE key, is added.
        stmt.bindLong(1, entity.getBuffer_id());
        if (entity.getService_order_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getService_order_id());
        }
        if (entity.getService_order_number() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getService_order_number());
        }
        if (entity.getItems_list_str() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getItems_list_str());
        }
        stmt.bindDouble(5, entity.getLat());
        stmt.bindDouble(6, entity.getLon());
        if (entity.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, entity.getTimestamp());
        }
        stmt.bindLong(8, entity.getNum_tries());
        if (entity.getLoad_table_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getLoad_table_id());
        }
        if (entity.getItems_details_str() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getItems_details_str());
        }
        if (entity.getDtdl_order_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getDtdl_order_id());
        }
        // Same id as index 1, so the row that is found is the row that is rewritten.
        stmt.bindLong(12, entity.getBuffer_id());
      }
    };
    // Holds one compiled DELETE that callers must acquire before binding and release afterwards.
    this.__preparedStmtOfDeleteServiceOrderServiceBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_services_buffer_v1 WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  // Wraps the single insert in a transaction: setTransactionSuccessful is reached only if insert
  // does not throw, and endTransaction in finally then either commits or rolls back, letting any
  // exception reach the caller.
  @Override
  public void insertServicesRendered(
      final ServiceOrderServicesRenderedBuffer serviceOrderServicesRenderedBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfServiceOrderServicesRenderedBuffer.insert(serviceOrderServicesRenderedBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs handle in a transaction like the insert; the count of changed rows that handle returns is
  // not used, so an entity whose id is absent leaves the table as it was and raises no error.
  @Override
  public void updateServiceOrderService(
      final ServiceOrderServicesRenderedBuffer serviceOrderServicesRenderedBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfServiceOrderServicesRenderedBuffer.handle(serviceOrderServicesRenderedBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired and bound before the transaction starts and released in the outer
  // finally, so it goes back to its holder even when the delete throws. An id that matches no row
  // deletes nothing and raises no error.
  @Override
  public void deleteServiceOrderServiceBuffer(final int buffer_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderServiceBuffer.acquire();
    int _argIndex = 1;
    // The int buffer_id widens to long for bindLong.
    _stmt.bindLong(_argIndex, buffer_id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteServiceOrderServiceBuffer.release(_stmt);
    }
  }

  // Returns the row whose buffer_id matches, or null when there is none; if more than one row
  // matched, only the first the cursor yields would be read.
  @Override
  public ServiceOrderServicesRenderedBuffer fetchServiceOrderService(final int buffer_id) {
    final String _sql = "select * from service_order_services_buffer_v1 where buffer_id = ?";
    // Takes a pooled query object with one argument slot; the finally block releases it back to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, buffer_id);
    __db.assertNotSuspendingTransaction();
    // false reads the cursor as returned instead of copying it into memory, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws if a column is missing, so a schema mismatch fails here instead of yielding
      // misplaced values.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfItemsListStr = CursorUtil.getColumnIndexOrThrow(_cursor, "items_list_str");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfItemsDetailsStr = CursorUtil.getColumnIndexOrThrow(_cursor, "items_details_str");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final ServiceOrderServicesRenderedBuffer _result;
      // moveToFirst is false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new ServiceOrderServicesRenderedBuffer();
        final int _tmpBuffer_id;
        _tmpBuffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        _result.setBuffer_id(_tmpBuffer_id);
        final String _tmpService_order_id;
        // Each nullable column is tested with isNull first so a stored NULL becomes a Java null
        // rather than a value from getString or getLong.
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _result.setService_order_id(_tmpService_order_id);
        final String _tmpService_order_number;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpService_order_number = null;
        } else {
          _tmpService_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _result.setService_order_number(_tmpService_order_number);
        final String _tmpItems_list_str;
        if (_cursor.isNull(_cursorIndexOfItemsListStr)) {
          _tmpItems_list_str = null;
        } else {
          _tmpItems_list_str = _cursor.getString(_cursorIndexOfItemsListStr);
        }
        _result.setItems_list_str(_tmpItems_list_str);
        final double _tmpLat;
        // lat and lon are read as primitive doubles with no isNull check, matching how they are
        // bound.
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        _result.setLon(_tmpLon);
        final Long _tmpTimestamp;
        // timestamp is read into a Long so a NULL column survives as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(_tmpTimestamp);
        final int _tmpNum_tries;
        _tmpNum_tries = _cursor.getInt(_cursorIndexOfNumTries);
        _result.setNum_tries(_tmpNum_tries);
        final String _tmpLoad_table_id;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoad_table_id = null;
        } else {
          _tmpLoad_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _result.setLoad_table_id(_tmpLoad_table_id);
        final String _tmpItems_details_str;
        if (_cursor.isNull(_cursorIndexOfItemsDetailsStr)) {
          _tmpItems_details_str = null;
        } else {
          _tmpItems_details_str = _cursor.getString(_cursorIndexOfItemsDetailsStr);
        }
        _result.setItems_details_str(_tmpItems_details_str);
        final String _tmpDtdl_order_id;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdl_order_id = null;
        } else {
          _tmpDtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _result.setDtdl_order_id(_tmpDtdl_order_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally frees both even when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose num_tries is below 5, in ascending buffer_id order; for rows with
  // num_tries 0, 4, 5 and 7 only the first two are returned. An empty match gives an empty list,
  // never null.
  @Override
  public List<ServiceOrderServicesRenderedBuffer> fetchPending() {
    final String _sql = "select * from service_order_services_buffer_v1 where num_tries < 5 ORDER BY buffer_id ASC";
    // Zero argument slots, because the limit of 5 is written into the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once for the whole cursor and then reused on every row in the
      // loop.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfItemsListStr = CursorUtil.getColumnIndexOrThrow(_cursor, "items_list_str");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfItemsDetailsStr = CursorUtil.getColumnIndexOrThrow(_cursor, "items_details_str");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      // The list is presized to the cursor's row count so add does not need to grow it.
      final List<ServiceOrderServicesRenderedBuffer> _result = new ArrayList<ServiceOrderServicesRenderedBuffer>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs for an empty result.
      while(_cursor.moveToNext()) {
        final ServiceOrderServicesRenderedBuffer _item;
        // A new entity per row, so the list elements share no state.
        _item = new ServiceOrderServicesRenderedBuffer();
        final int _tmpBuffer_id;
        _tmpBuffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        _item.setBuffer_id(_tmpBuffer_id);
        final String _tmpService_order_id;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpService_order_id);
        final String _tmpService_order_number;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpService_order_number = null;
        } else {
          _tmpService_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.setService_order_number(_tmpService_order_number);
        final String _tmpItems_list_str;
        if (_cursor.isNull(_cursorIndexOfItemsListStr)) {
          _tmpItems_list_str = null;
        } else {
          _tmpItems_list_str = _cursor.getString(_cursorIndexOfItemsListStr);
        }
        _item.setItems_list_str(_tmpItems_list_str);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        _item.setLon(_tmpLon);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpNum_tries;
        // num_tries is read as an int with no null check, the same way it is bound.
        _tmpNum_tries = _cursor.getInt(_cursorIndexOfNumTries);
        _item.setNum_tries(_tmpNum_tries);
        final String _tmpLoad_table_id;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoad_table_id = null;
        } else {
          _tmpLoad_table_id = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoad_table_id);
        final String _tmpItems_details_str;
        if (_cursor.isNull(_cursorIndexOfItemsDetailsStr)) {
          _tmpItems_details_str = null;
        } else {
          _tmpItems_details_str = _cursor.getString(_cursorIndexOfItemsDetailsStr);
        }
        _item.setItems_details_str(_tmpItems_details_str);
        final String _tmpDtdl_order_id;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdl_order_id = null;
        } else {
          _tmpDtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdl_order_id);
        // Rows are appended in cursor order, which keeps the ascending buffer_id order from the
        // query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as fetchServiceOrderService: cursor first, then the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no type converters: every column maps to a String, Long, int or double that the
  // statement and cursor calls above handle directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
