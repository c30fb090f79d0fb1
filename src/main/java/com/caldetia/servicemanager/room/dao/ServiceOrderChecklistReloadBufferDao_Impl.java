/*
 * Keeps a buffer of checklist lines per service order in service_order_checklist_reload_buffer.
 * Each line records an item, whether the driver checked it, the delivered and checked quantities,
 * notes and a return code. Rows can be inserted or replaced, updated by id, deleted all at once or
 * by service order number, and read back either fully in id order or filtered by order and item.
 * Each write runs in its own transaction, and the reads map cursor rows back into
 * ServiceOrderChecklistReloadBuffer objects field by field. The boolean driver_checked is stored
 * as an integer column.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderChecklistReloadBufferDao_Impl implements ServiceOrderChecklistReloadBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServiceOrderChecklistReloadBuffer> __insertionAdapterOfServiceOrderChecklistReloadBuffer;

  private final EntityDeletionOrUpdateAdapter<ServiceOrderChecklistReloadBuffer> __updateAdapterOfServiceOrderChecklistReloadBuffer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWithServiceOrderNumber;

  public ServiceOrderChecklistReloadBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the eight columns in declaration order. Its bind logic matches the update adapter's
    // first eight placeholders, so a field added to one must be added to both.
    this.__insertionAdapterOfServiceOrderChecklistReloadBuffer = new EntityInsertionAdapter<ServiceOrderChecklistReloadBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) makes an id of 0 become NULL so SQLite assigns a new id. A nonzero id is
        // stored as given, and a duplicate replaces the existing row.
        return "INSERT OR REPLACE INTO `service_order_checklist_reload_buffer` (`id`,`service_order_number`,`item_id`,`driver_checked`,`delivered_quantity`,`checked_quantity`,`notes`,`return_code`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderChecklistReloadBuffer value) {
        // An id of 0 is turned into NULL by nullif, so SQLite assigns a new id. A nonzero id such
        // as 12 inserts or replaces row 12.
        stmt.bindLong(1, value.id);
        if (value.service_order_number == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.service_order_number);
        }
        if (value.item_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.item_id);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read path turns
        // any nonzero value back into true.
        _tmp = value.driver_checked ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.delivered_quantity);
        stmt.bindLong(6, value.checked_quantity);
        if (value.notes == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.notes);
        }
        if (value.return_code == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.return_code);
        }
      }
    };
    // Updates the row whose id equals the entity's id, overwriting every column.
    this.__updateAdapterOfServiceOrderChecklistReloadBuffer = new EntityDeletionOrUpdateAdapter<ServiceOrderChecklistReloadBuffer>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT means a constraint violation fails the statement and, through the enclosing
        // transaction, undoes the update.
        return "UPDATE OR ABORT `service_order_checklist_reload_buffer` SET `id` = ?,`service_order_number` = ?,`item_id` = ?,`driver_checked` = ?,`delivered_quantity` = ?,`checked_quantity` = ?,`notes` = ?,`return_code` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderChecklistReloadBuffer value) {
        stmt.bindLong(1, value.id);
        if (value.service_order_number == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.service_order_number);
        }
        if (value.item_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.item_id);
        }
        final int _tmp;
        _tmp = value.driver_checked ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.delivered_quantity);
        stmt.bindLong(6, value.checked_quantity);
        if (value.notes == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.notes);
        }
        if (value.return_code == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.return_code);
        }
        // Placeholder 9 is the WHERE id, bound to the same value as placeholder 1. The row is
        // found and rewritten under an unchanged id, and an id with no matching row updates
        // nothing.
        stmt.bindLong(9, value.id);
      }
    };
    // The two DELETE statements are compiled once and shared. Each call acquires one and must
    // release it afterwards.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from service_order_checklist_reload_buffer";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWithServiceOrderNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from service_order_checklist_reload_buffer where service_order_number =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ServiceOrderChecklistReloadBuffer serviceOrderChecklistReloadBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfServiceOrderChecklistReloadBuffer.insert(serviceOrderChecklistReloadBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ServiceOrderChecklistReloadBuffer serviceOrderChecklistReloadBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the bound UPDATE for this entity. Its row count is not returned by update.
      __updateAdapterOfServiceOrderChecklistReloadBuffer.handle(serviceOrderChecklistReloadBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, whether the transaction commits or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Empties the whole table in one statement. It runs without error when the table is
        // already empty.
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
  public void deleteWithServiceOrderNumber(final String serviceOrderNumber) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWithServiceOrderNumber.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and in SQL "service_order_number = NULL" is never true, so null
    // deletes no rows, even rows whose number is NULL.
    if (serviceOrderNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serviceOrderNumber);
    }
    try {
      __db.beginTransaction();
      try {
        // Every row for the given order number is removed. Zero matches is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteWithServiceOrderNumber.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderChecklistReloadBuffer> checkValueInDb(final String orderNumber,
      final String itemId) {
    // Both conditions must hold, and rows come back with the highest id first. For example, three
    // matching rows with ids 4, 9 and 6 return 9, 6, 4, so element 0 has the largest id.
    final String _sql = "select * from service_order_checklist_reload_buffer where service_order_number =? AND item_id =? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As with the delete, a null orderNumber or itemId binds NULL and makes the equality false, so
    // the result is an empty list, not rows with NULL columns.
    if (orderNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderNumber);
    }
    _argIndex = 2;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once per query. A missing column throws before any row is
      // mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfDriverChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_checked");
      final int _cursorIndexOfDeliveredQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered_quantity");
      final int _cursorIndexOfCheckedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_quantity");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "return_code");
      // The list is presized to the cursor's row count. An empty result returns an empty list,
      // never null.
      final List<ServiceOrderChecklistReloadBuffer> _result = new ArrayList<ServiceOrderChecklistReloadBuffer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServiceOrderChecklistReloadBuffer _item;
        _item = new ServiceOrderChecklistReloadBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _item.service_order_number = null;
        } else {
          _item.service_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _item.item_id = null;
        } else {
          _item.item_id = _cursor.getString(_cursorIndexOfItemId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDriverChecked);
        // Any nonzero stored value maps to true, matching the 1/0 written by the insert and update
        // bind.
        _item.driver_checked = _tmp != 0;
        // The quantity columns are read with getInt without an isNull check, so a NULL quantity
        // would come back as 0.
        _item.delivered_quantity = _cursor.getInt(_cursorIndexOfDeliveredQuantity);
        _item.checked_quantity = _cursor.getInt(_cursorIndexOfCheckedQuantity);
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfReturnCode)) {
          _item.return_code = null;
        } else {
          _item.return_code = _cursor.getString(_cursorIndexOfReturnCode);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both happen even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderChecklistReloadBuffer> fetchAll() {
    // Unlike checkValueInDb, this returns every row with the lowest id first. For example, ids 9,
    // 4 and 6 come back as 4, 6, 9.
    final String _sql = "select * from service_order_checklist_reload_buffer ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfDriverChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_checked");
      final int _cursorIndexOfDeliveredQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered_quantity");
      final int _cursorIndexOfCheckedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_quantity");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "return_code");
      final List<ServiceOrderChecklistReloadBuffer> _result = new ArrayList<ServiceOrderChecklistReloadBuffer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServiceOrderChecklistReloadBuffer _item;
        _item = new ServiceOrderChecklistReloadBuffer();
        // The row mapping repeats checkValueInDb field for field. A column change has to be made
        // in both loops and in both bind methods.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _item.service_order_number = null;
        } else {
          _item.service_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _item.item_id = null;
        } else {
          _item.item_id = _cursor.getString(_cursorIndexOfItemId);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDriverChecked);
        _item.driver_checked = _tmp != 0;
        _item.delivered_quantity = _cursor.getInt(_cursorIndexOfDeliveredQuantity);
        _item.checked_quantity = _cursor.getInt(_cursorIndexOfCheckedQuantity);
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfReturnCode)) {
          _item.return_code = null;
        } else {
          _item.return_code = _cursor.getString(_cursorIndexOfReturnCode);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All columns map to String, int or boolean values handled inline, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
