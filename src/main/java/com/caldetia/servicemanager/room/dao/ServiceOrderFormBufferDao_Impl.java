/*
 * Stores ServiceOrderForm records in the service_order_form_buffer table and reads them back
 * through Room. insertFormBuffer writes one form and replaces any row that clashes on form_id, and
 * deleteServiceOrderFormBuffer removes the row with a given form_id; each write runs in its own
 * transaction on the shared RoomDatabase. fetchPending loads every buffered row into a list, and
 * fetchPendingCount only counts the rows. The insert adapter and the delete statement are built
 * once in the constructor and reused by each call.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderFormBufferDao_Impl implements ServiceOrderFormBufferDao {
  // Database that every statement here runs against; its beginTransaction and endTransaction calls
  // wrap each write.
  private final RoomDatabase __db;

  // Holds the insert SQL and the way one ServiceOrderForm is bound to it; built once and reused
  // for every insert.
  private final EntityInsertionAdapter<ServiceOrderForm> serviceOrderFormInsertionAdapter;

  // Compiled delete statement shared across calls; acquire hands it out and release returns it, so
  // the SQL is not recompiled for each delete.
  private final SharedSQLiteStatement deleteServiceOrderFormBufferStatement;

  public ServiceOrderFormBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.serviceOrderFormInsertionAdapter = new EntityInsertionAdapter<ServiceOrderForm>(__db) {
      @Override
      protected String createQuery() {
        // A form_id of 0 is bound as NULL through nullif, so 0 means "no id yet" and is never
        // stored as a literal 0. OR REPLACE makes a row with the same form_id be replaced by the
        // new one.
        return "INSERT OR REPLACE INTO `service_order_form_buffer` (`form_id`,`form_template_id`,`order_id`,`image_path`,`lat`,`lng`,`timestamp`,`custom_form_template_id`,`custom_form_values`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderForm value) {
        stmt.bindLong(1, value.getForm_id());
        stmt.bindLong(2, value.getForm_template_id());
        // Reference-typed fields are null-checked so that a missing value is written as SQL NULL
        // instead of being passed to bindString.
        if (value.getOrder_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrder_id());
        }
        if (value.getImage_path() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage_path());
        }
        // lat and lng are primitive doubles, so they are always bound as numbers and never reach
        // the table as NULL from this code.
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLng());
        if (value.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          // The Long is unboxed only after the null check, which keeps this line from throwing a
          // NullPointerException on a form without a timestamp.
          stmt.bindLong(7, value.getTimestamp());
        }
        stmt.bindLong(8, value.getCustom_form_template_id());
        if (value.getCustom_form_values() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustom_form_values());
        }
      }
    };
    this.deleteServiceOrderFormBufferStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_form_buffer WHERE form_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertFormBuffer(ServiceOrderForm serviceOrderForm) {
    // Room check that throws if this thread is inside a coroutine-based suspending transaction,
    // before any work starts.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back; inside an outer transaction this one nests in it.
    __db.beginTransaction();
    try {
      serviceOrderFormInsertionAdapter.insert(serviceOrderForm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceOrderFormBuffer(int form_id) {
    __db.assertNotSuspendingTransaction();
    // The statement is handed back through release in the outer finally, even when the delete or
    // the transaction fails.
    final SupportSQLiteStatement _stmt = deleteServiceOrderFormBufferStatement.acquire();
    _stmt.bindLong(1, form_id);
    try {
      __db.beginTransaction();
      try {
        // A form_id with no matching row deletes nothing and raises no error; the affected-row
        // count that executeUpdateDelete returns is dropped.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      deleteServiceOrderFormBufferStatement.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderForm> fetchPending() {
    final String _sql = "select * from service_order_form_buffer";
    // The query object comes from Room's pool, picked by its argument count (0 here), and goes
    // back to the pool through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for a cursor that is not copied into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // select * does not matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCustomFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_form_template_id");
      final int _cursorIndexOfCustomFormValues = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_form_values");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<ServiceOrderForm> _result = new ArrayList<ServiceOrderForm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderForm _item;
        _item = new ServiceOrderForm();
        final int _tmpForm_id;
        _tmpForm_id = _cursor.getInt(_cursorIndexOfFormId);
        _item.setForm_id(_tmpForm_id);
        final int _tmpForm_template_id;
        _tmpForm_template_id = _cursor.getInt(_cursorIndexOfFormTemplateId);
        _item.setForm_template_id(_tmpForm_template_id);
        final String _tmpOrder_id;
        // isNull is checked before getString so that a NULL column becomes a null field rather
        // than a value the cursor makes up.
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item.setOrder_id(_tmpOrder_id);
        final String _tmpImage_path;
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _tmpImage_path = null;
        } else {
          _tmpImage_path = _cursor.getString(_cursorIndexOfImagePath);
        }
        _item.setImage_path(_tmpImage_path);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpCustom_form_template_id;
        _tmpCustom_form_template_id = _cursor.getInt(_cursorIndexOfCustomFormTemplateId);
        _item.setCustom_form_template_id(_tmpCustom_form_template_id);
        final String _tmpCustom_form_values;
        if (_cursor.isNull(_cursorIndexOfCustomFormValues)) {
          _tmpCustom_form_values = null;
        } else {
          _tmpCustom_form_values = _cursor.getString(_cursorIndexOfCustomFormValues);
        }
        _item.setCustom_form_values(_tmpCustom_form_values);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    final String _sql = "select COUNT(*) from service_order_form_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields exactly one row, so with three buffered forms this returns 3; the 0 branch
      // only covers a cursor that has no row at all.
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

  // Empty because every field maps directly to a SQLite type, so Room needs no TypeConverter for
  // this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
