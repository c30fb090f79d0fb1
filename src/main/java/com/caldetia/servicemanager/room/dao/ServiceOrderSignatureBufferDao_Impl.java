/*
 * Stores and reads rows of the service_order_signature_buffer table through Room. A
 * ServiceOrderSignature is inserted with all sixteen columns, looked up by service order number,
 * listed or counted while its num_tries is below 5, and deleted by its buffer_id. Each write runs
 * in its own transaction, which is rolled back if the statement throws. The row-reading methods
 * map cursor columns back onto a ServiceOrderSignature by name. Statements and queries are
 * acquired per call and released in finally blocks, so no cursor or pooled statement outlives a
 * method. The methods need no call order; they share only the database handle and the two
 * statement helpers built in the constructor.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderSignature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderSignatureBufferDao_Impl implements ServiceOrderSignatureBufferDao {
  // Database handle that every method checks, queries and opens transactions on; it is set once by
  // the constructor.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one ServiceOrderSignature; only insertSignatureImageBuffer
  // uses it.
  private final EntityInsertionAdapter<ServiceOrderSignature> __insertionAdapterOfServiceOrderSignature;

  // Reusable DELETE keyed by buffer_id. It must be acquired before binding and released after use
  // so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderSignatureBuffer;

  // Creates both statement helpers against the given database; nothing is executed until a DAO
  // method runs.
  public ServiceOrderSignatureBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderSignature = new EntityInsertionAdapter<ServiceOrderSignature>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends a buffer_id of 0 as NULL, so an unset id is not stored as 0; an id of
        // 7 is inserted as 7. OR ABORT makes a constraint violation, such as a duplicate key,
        // throw instead of replacing the row.
        return "INSERT OR ABORT INTO `service_order_signature_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`path`,`lat`,`lon`,`timestamp`,`num_tries`,`imageid_in_device`,`signed_customer_name`,`email`,`sendreceipt`,`load_table_id`,`dtdl_order_id`,`code`,`host_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderSignature value) {
        // Placeholder positions follow the column list above, from 1 for buffer_id to 16 for
        // host_url; reordering either side would store values in the wrong columns. Each nullable
        // string is bound as SQL NULL when absent rather than being passed to bindString.
        stmt.bindLong(1, value.getBuffer_id());
        if (value.getService_order_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService_order_id());
        }
        if (value.getService_order_number() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getService_order_number());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        // Latitude and longitude are bound directly with no NULL case, so they are always stored
        // as numbers.
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLon());
        // timestamp is an object value here, so it is checked for null before being unboxed into
        // bindLong; unboxing a null would throw NullPointerException.
        if (value.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getTimestamp());
        }
        // num_tries is always bound as a number. Because fetchPending and fetchPendingCount filter
        // on it, a record inserted with 5 or more tries is never treated as pending.
        stmt.bindLong(8, value.getNum_tries());
        if (value.getImageIdInDevice() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageIdInDevice());
        }
        if (value.getSigned_customer_name() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSigned_customer_name());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getSendreceipt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSendreceipt());
        }
        if (value.getLoad_table_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLoad_table_id());
        }
        if (value.getDtdl_order_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDtdl_order_id());
        }
        if (value.getCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCode());
        }
        if (value.getHost_url() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getHost_url());
        }
      }
    };
    this.__preparedStmtOfDeleteServiceOrderSignatureBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An id that matches no row deletes nothing and raises no error.
        final String _query = "DELETE FROM service_order_signature_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSignatureImageBuffer(ServiceOrderSignature serviceOrderSignature) {
    // Room's guard against running this blocking call from inside a suspending transaction
    // context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, for example when OR ABORT hits a constraint,
      // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
      __insertionAdapterOfServiceOrderSignature.insert(serviceOrderSignature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceOrderSignatureBuffer(int buffer_id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens, which keeps the
    // transaction short. The outer finally returns the statement even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderSignatureBuffer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, buffer_id);
    try {
      __db.beginTransaction();
      try {
        // The affected row count is discarded, so callers cannot tell whether a row existed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteServiceOrderSignatureBuffer.release(_stmt);
    }
  }

  @Override
  public ServiceOrderSignature fetchServiceOrderSignatureBufferByOrderNumber(String service_order_number) {
    // Ascending order plus reading only the first row means the lowest buffer_id wins when several
    // rows share an order number; if ids 3 and 9 both match, row 3 is returned.
    final String _sql = "select * from service_order_signature_buffer where service_order_number = ? ORDER BY buffer_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. Since `= NULL` is never true in SQL, no row matches
    // and the method returns null.
    if (service_order_number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_order_number);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as-is rather than a copied one, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws IllegalArgumentException, so a schema mismatch surfaces immediately.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "imageid_in_device");
      final int _cursorIndexOfSignedCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_customer_name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfSendreceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "sendreceipt");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      final ServiceOrderSignature _result;
      // With no matching row the cursor is empty, and the method returns null rather than an empty
      // object.
      if(_cursor.moveToFirst()) {
        _result = new ServiceOrderSignature();
        _result.setBuffer_id(_cursor.getInt(_cursorIndexOfBufferId));
        _result.setService_order_id(_cursor.isNull(_cursorIndexOfServiceOrderId) ? null : _cursor.getString(_cursorIndexOfServiceOrderId));
        _result.setService_order_number(_cursor.isNull(_cursorIndexOfServiceOrderNumber) ? null : _cursor.getString(_cursorIndexOfServiceOrderNumber));
        _result.setPath(_cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath));
        _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _result.setLon(_cursor.getDouble(_cursorIndexOfLon));
        // A NULL timestamp stays null instead of being read as 0, which mirrors the null handling
        // on insert.
        _result.setTimestamp(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp));
        _result.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        _result.setImageIdInDevice(_cursor.isNull(_cursorIndexOfImageIdInDevice) ? null : _cursor.getString(_cursorIndexOfImageIdInDevice));
        _result.setSigned_customer_name(_cursor.isNull(_cursorIndexOfSignedCustomerName) ? null : _cursor.getString(_cursorIndexOfSignedCustomerName));
        _result.setEmail(_cursor.isNull(_cursorIndexOfEmail) ? null : _cursor.getString(_cursorIndexOfEmail));
        _result.setSendreceipt(_cursor.isNull(_cursorIndexOfSendreceipt) ? null : _cursor.getString(_cursorIndexOfSendreceipt));
        _result.setLoad_table_id(_cursor.isNull(_cursorIndexOfLoadTableId) ? null : _cursor.getString(_cursorIndexOfLoadTableId));
        _result.setDtdl_order_id(_cursor.isNull(_cursorIndexOfDtdlOrderId) ? null : _cursor.getString(_cursorIndexOfDtdlOrderId));
        _result.setCode(_cursor.isNull(_cursorIndexOfCode) ? null : _cursor.getString(_cursorIndexOfCode));
        _result.setHost_url(_cursor.isNull(_cursorIndexOfHostUrl) ? null : _cursor.getString(_cursorIndexOfHostUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled RoomSQLiteQuery is released, so the query is
      // returned only after reading has stopped.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderSignature> fetchPending() {
    // Pending means fewer than 5 attempts: rows with num_tries 0, 4 and 5 give two results.
    // Descending order lists the highest buffer_id first, the reverse of the lookup by order
    // number.
    final String _sql = "select * from service_order_signature_buffer where num_tries < 5 ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "imageid_in_device");
      final int _cursorIndexOfSignedCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_customer_name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfSendreceipt = CursorUtil.getColumnIndexOrThrow(_cursor, "sendreceipt");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      // The list is sized from the row count. With no pending rows the loop never runs, and an
      // empty list, not null, is returned.
      final List<ServiceOrderSignature> _result = new ArrayList<ServiceOrderSignature>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one.
      while(_cursor.moveToNext()) {
        final ServiceOrderSignature _item;
        _item = new ServiceOrderSignature();
        _item.setBuffer_id(_cursor.getInt(_cursorIndexOfBufferId));
        _item.setService_order_id(_cursor.isNull(_cursorIndexOfServiceOrderId) ? null : _cursor.getString(_cursorIndexOfServiceOrderId));
        _item.setService_order_number(_cursor.isNull(_cursorIndexOfServiceOrderNumber) ? null : _cursor.getString(_cursorIndexOfServiceOrderNumber));
        _item.setPath(_cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        _item.setTimestamp(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp));
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        _item.setImageIdInDevice(_cursor.isNull(_cursorIndexOfImageIdInDevice) ? null : _cursor.getString(_cursorIndexOfImageIdInDevice));
        _item.setSigned_customer_name(_cursor.isNull(_cursorIndexOfSignedCustomerName) ? null : _cursor.getString(_cursorIndexOfSignedCustomerName));
        _item.setEmail(_cursor.isNull(_cursorIndexOfEmail) ? null : _cursor.getString(_cursorIndexOfEmail));
        _item.setSendreceipt(_cursor.isNull(_cursorIndexOfSendreceipt) ? null : _cursor.getString(_cursorIndexOfSendreceipt));
        _item.setLoad_table_id(_cursor.isNull(_cursorIndexOfLoadTableId) ? null : _cursor.getString(_cursorIndexOfLoadTableId));
        _item.setDtdl_order_id(_cursor.isNull(_cursorIndexOfDtdlOrderId) ? null : _cursor.getString(_cursorIndexOfDtdlOrderId));
        _item.setCode(_cursor.isNull(_cursorIndexOfCode) ? null : _cursor.getString(_cursorIndexOfCode));
        _item.setHost_url(_cursor.isNull(_cursorIndexOfHostUrl) ? null : _cursor.getString(_cursorIndexOfHostUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // This counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_signature_buffer where num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields exactly one row even for an empty table, so the 0L branch is only a
      // fallback.
      if(_cursor.moveToFirst()) {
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

  // Returns an empty list because every column maps to a plain string, number or NULL and needs no
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
