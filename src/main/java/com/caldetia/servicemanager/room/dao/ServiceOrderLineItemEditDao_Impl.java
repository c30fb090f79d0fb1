/*
 * Stores, updates, deletes and reads edited service order line items in the SQLite table
 * service_order_line_item_edited through Room. The constructor builds one insertion adapter and
 * three shared statements, all bound to the same RoomDatabase. Each write method acquires its
 * statement, binds arguments, runs it inside a transaction and then releases the statement. The
 * two reads run a one-parameter SELECT and copy each cursor row, column by column, into a new
 * ServiceOrderLineItemEdit, turning SQL NULL into Java null. Edits can be looked up by order id or
 * by line item id, and removed for one order or all at once.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderLineItemEdit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the database and reusable statement holders, no row data, so one instance can serve
 * every call on the same database.
 */
public final class ServiceOrderLineItemEditDao_Impl implements ServiceOrderLineItemEditDao {
  /**
   * Every method queries and runs transactions on this database, and each statement holder is
   * built against it.
   */
  private final RoomDatabase __db;

  /**
   * Writes all eight columns of an edit, including id, with the INSERT OR REPLACE query defined
   * below.
   */
  private final EntityInsertionAdapter<ServiceOrderLineItemEdit> __insertionAdapterOfServiceOrderLineItemEdit;

  /**
   * Despite its name, this is a plain shared UPDATE statement, not an entity adapter:
   * updateIdLineItem binds its arguments from loose parameters, and rows are matched by
   * line_item_id rather than by id.
   */
  private final SharedSQLiteStatement __updateAdapterOfServiceOrderLineItemEdit;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByOrderId;

  /**
   * Only creates the statement holders; no SQL runs here, and each holder supplies its SQL text
   * through createQuery.
   */
  public ServiceOrderLineItemEditDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderLineItemEdit = new EntityInsertionAdapter<ServiceOrderLineItemEdit>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so when id is the integer primary key the database
        // assigns a fresh key instead of storing 0. OR REPLACE makes a duplicate key replace the
        // existing row.
        return "INSERT OR REPLACE INTO `service_order_line_item_edited` (`id`,`line_item_id`,`order_id`,`order_number`,`return_code`,`checked_quantity`,`delivered_quantity`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderLineItemEdit value) {
        // Positions follow the column list in the query: 1 is id, then 2 to 8 are line_item_id,
        // order_id, order_number, return_code, checked_quantity, delivered_quantity and
        // description.
        stmt.bindLong(1, value.getId());
        // Each nullable string is checked first so that a Java null is stored as SQL NULL through
        // bindNull instead of being passed to bindString.
        if (value.getLine_item_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLine_item_id());
        }
        if (value.getOrder_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrder_id());
        }
        if (value.getOrder_number() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrder_number());
        }
        if (value.getReturn_code() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReturn_code());
        }
        if (value.getChecked_quantity() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChecked_quantity());
        }
        if (value.getDelivered_quantity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDelivered_quantity());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
      }
    };
    this.__updateAdapterOfServiceOrderLineItemEdit = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bind positions are 1 line_item_id, 2 order_id, 3 order_number, 4 return_code, 5
        // checked_quantity, 6 description, 7 delivered_quantity and 8 the WHERE key. Description
        // comes before delivered_quantity here, the reverse of the insert. The id column is never
        // changed, and every row with the matching line_item_id is rewritten, not just one.
        final String _query = "update service_order_line_item_edited SET line_item_id=?, order_id=?, order_number=?,return_code=?, checked_quantity=?, description=? ,delivered_quantity=?  WHERE line_item_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no arguments and removes every row in the table.
        final String _query = "DELETE FROM service_order_line_item_edited";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByOrderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // If NULL is bound, nothing is deleted, because in SQL a comparison with NULL is never
        // true.
        final String _query = "DELETE FROM service_order_line_item_edited WHERE order_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEditLineItem(ServiceOrderLineItemEdit edit) {
    // This is Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Because the insert runs inside a transaction, it commits only if setTransactionSuccessful is
    // reached; if insert throws, endTransaction rolls the work back.
    __db.beginTransaction();
    try {
      // Under OR REPLACE, an edit whose nonzero id already exists overwrites that row, while an id
      // of 0 always adds a new row.
      __insertionAdapterOfServiceOrderLineItemEdit.insert(edit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Has no insert fallback: if no row has this line_item_id, nothing changes, and the affected-row
   * count from executeUpdateDelete is discarded. For example, a call with line item "L1" rewrites
   * every row whose line_item_id is "L1" with the seven given values.
   */
  @Override
  public void updateIdLineItem(String line_item_id, String order_id, String order_number, String return_code, String checked_quantity, String description,
      String delivered_quantity) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement is shared, so it must be handed back through release, which the outer
    // finally below does.
    final SupportSQLiteStatement _stmt = __updateAdapterOfServiceOrderLineItemEdit.acquire();
    int _argIndex = 1;
    if (line_item_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, line_item_id);
    }
    _argIndex = 2;
    if (order_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, order_id);
    }
    _argIndex = 3;
    if (order_number == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, order_number);
    }
    _argIndex = 4;
    if (return_code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, return_code);
    }
    _argIndex = 5;
    if (checked_quantity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, checked_quantity);
    }
    _argIndex = 6;
    if (description == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, description);
    }
    _argIndex = 7;
    if (delivered_quantity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, delivered_quantity);
    }
    // The WHERE clause matches on the same line item id that is set
    _argIndex = 8;
    // A null line_item_id binds NULL here as well, and then the WHERE clause matches no row.
    if (line_item_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, line_item_id);
    }
    // The outer try releases the statement after the transaction has ended. The inner try makes
    // sure endTransaction runs, which rolls back if executeUpdateDelete throws.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateAdapterOfServiceOrderLineItemEdit.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Follows the same order as the other writes: guard, acquire, run in a transaction, release.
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

  @Override
  public void deleteByOrderId(String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOrderId.acquire();
    int _argIndex = 1;
    // A null orderId binds NULL, which matches no row, so the call deletes nothing.
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByOrderId.release(_stmt);
    }
  }

  /**
   * Reads without opening a transaction. It returns an empty list, never null, when no row has
   * this order_id, and a null orderId also gives an empty list.
   */
  @Override
  public List<ServiceOrderLineItemEdit> getEditedItemsByOrderId(String orderId) {
    final String _sql = "SELECT * FROM service_order_line_item_edited WHERE order_id = ?";
    // The query object comes from Room's pool, sized for one argument, and goes back to the pool
    // in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, so the column order returned by SELECT * does
      // not matter. A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLineItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "line_item_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "order_number");
      final int _cursorIndexOfReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "return_code");
      final int _cursorIndexOfCheckedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_quantity");
      final int _cursorIndexOfDeliveredQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered_quantity");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      // The list is presized to the cursor's row count, so adding the mapped rows does not need to
      // grow it.
      final List<ServiceOrderLineItemEdit> _result = new ArrayList<ServiceOrderLineItemEdit>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServiceOrderLineItemEdit _item;
        _item = new ServiceOrderLineItemEdit();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpLine_item_id;
        // The code checks isNull before calling getString so that a stored NULL stays null on the
        // entity instead of being read as a value.
        if (_cursor.isNull(_cursorIndexOfLineItemId)) {
          _tmpLine_item_id = null;
        } else {
          _tmpLine_item_id = _cursor.getString(_cursorIndexOfLineItemId);
        }
        _item.setLine_item_id(_tmpLine_item_id);
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item.setOrder_id(_tmpOrder_id);
        final String _tmpOrder_number;
        if (_cursor.isNull(_cursorIndexOfOrderNumber)) {
          _tmpOrder_number = null;
        } else {
          _tmpOrder_number = _cursor.getString(_cursorIndexOfOrderNumber);
        }
        _item.setOrder_number(_tmpOrder_number);
        final String _tmpReturn_code;
        if (_cursor.isNull(_cursorIndexOfReturnCode)) {
          _tmpReturn_code = null;
        } else {
          _tmpReturn_code = _cursor.getString(_cursorIndexOfReturnCode);
        }
        _item.setReturn_code(_tmpReturn_code);
        final String _tmpChecked_quantity;
        if (_cursor.isNull(_cursorIndexOfCheckedQuantity)) {
          _tmpChecked_quantity = null;
        } else {
          _tmpChecked_quantity = _cursor.getString(_cursorIndexOfCheckedQuantity);
        }
        _item.setChecked_quantity(_tmpChecked_quantity);
        final String _tmpDelivered_quantity;
        if (_cursor.isNull(_cursorIndexOfDeliveredQuantity)) {
          _tmpDelivered_quantity = null;
        } else {
          _tmpDelivered_quantity = _cursor.getString(_cursorIndexOfDeliveredQuantity);
        }
        _item.setDelivered_quantity(_tmpDelivered_quantity);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        // Rows are added in the order the cursor returns them; the query has no ORDER BY.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both happen even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same row mapping as getEditedItemsByOrderId but filters on line_item_id. It returns a
   * list because the query does not limit the matches to one row, and a null lineItemId gives an
   * empty list.
   */
  @Override
  public List<ServiceOrderLineItemEdit> getEditedItemsByLineItemId(String lineItemId) {
    final String _sql = "SELECT * FROM service_order_line_item_edited WHERE line_item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lineItemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lineItemId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name lookup as above; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLineItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "line_item_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "order_number");
      final int _cursorIndexOfReturnCode = CursorUtil.getColumnIndexOrThrow(_cursor, "return_code");
      final int _cursorIndexOfCheckedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_quantity");
      final int _cursorIndexOfDeliveredQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered_quantity");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final List<ServiceOrderLineItemEdit> _result = new ArrayList<ServiceOrderLineItemEdit>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServiceOrderLineItemEdit _item;
        _item = new ServiceOrderLineItemEdit();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpLine_item_id;
        if (_cursor.isNull(_cursorIndexOfLineItemId)) {
          _tmpLine_item_id = null;
        } else {
          _tmpLine_item_id = _cursor.getString(_cursorIndexOfLineItemId);
        }
        _item.setLine_item_id(_tmpLine_item_id);
        final String _tmpOrder_id;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrder_id = null;
        } else {
          _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item.setOrder_id(_tmpOrder_id);
        final String _tmpOrder_number;
        if (_cursor.isNull(_cursorIndexOfOrderNumber)) {
          _tmpOrder_number = null;
        } else {
          _tmpOrder_number = _cursor.getString(_cursorIndexOfOrderNumber);
        }
        _item.setOrder_number(_tmpOrder_number);
        final String _tmpReturn_code;
        if (_cursor.isNull(_cursorIndexOfReturnCode)) {
          _tmpReturn_code = null;
        } else {
          _tmpReturn_code = _cursor.getString(_cursorIndexOfReturnCode);
        }
        _item.setReturn_code(_tmpReturn_code);
        final String _tmpChecked_quantity;
        if (_cursor.isNull(_cursorIndexOfCheckedQuantity)) {
          _tmpChecked_quantity = null;
        } else {
          _tmpChecked_quantity = _cursor.getString(_cursorIndexOfCheckedQuantity);
        }
        _item.setChecked_quantity(_tmpChecked_quantity);
        final String _tmpDelivered_quantity;
        if (_cursor.isNull(_cursorIndexOfDeliveredQuantity)) {
          _tmpDelivered_quantity = null;
        } else {
          _tmpDelivered_quantity = _cursor.getString(_cursorIndexOfDeliveredQuantity);
        }
        _item.setDelivered_quantity(_tmpDelivered_quantity);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports the type converters this class needs; the list is empty because every column maps to a
   * String or to the int id.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
