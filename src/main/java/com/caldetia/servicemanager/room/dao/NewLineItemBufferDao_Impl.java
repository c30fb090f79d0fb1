/*
 * Keeps a buffer of service-order line items and hands them out in batches for later processing.
 * insertLineItem writes a whole row, or replaces one on a key conflict. updateLineItem rewrites
 * the editable fields of the rows that share a timestamp and sets their retry count back to zero.
 * fetchPending and fetchPendingCount both select only rows with fewer than five tries.
 * fetchLineItem finds a row by timestamp and deleteItem removes one by buffer_id. Every write runs
 * in its own transaction on the one database held in __db, and the write statements are compiled
 * once and reused through the fields set in the constructor.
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

import com.caldetia.servicemanager.room.entity.NewLineItemBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NewLineItemBufferDao on service_order_new_line_item_buffer. The timestamp column
 * identifies an item; fetchLineItem returns the first column (buffer_id) of the matching row, or
 * 0 when there is none.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NewLineItemBufferDao_Impl implements NewLineItemBufferDao {
  // Runs every query and statement in this class and owns the transactions that the write methods
  // open and close.
  private final RoomDatabase __db;

  // Binds one NewLineItemBuffer to the INSERT below, so the bind positions must stay in step with
  // that column list.
  private final EntityInsertionAdapter<NewLineItemBuffer> __insertionAdapterOfNewLineItemBuffer;

  // Compiled on first use and reused afterwards; each acquire must be matched by a release, or
  // later callers cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLineItem;

  // Same reuse rule as the update statement: acquire, bind, execute, then release in a finally
  // block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteItem;

  public NewLineItemBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewLineItemBuffer = new EntityInsertionAdapter<NewLineItemBuffer>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that clashes on a unique or primary key be deleted and rewritten,
        // so the insert does not fail. nullif(?, 0) sends a buffer_id of 0 as NULL rather than as
        // the number 0.
        return "INSERT OR REPLACE INTO `service_order_new_line_item_buffer` (`buffer_id`,`service_order_id`,`lat`,`lon`,`timestamp`,`item_id`,`description`,`serial_number`,`quantity`,`edit_type`,`number`,`service_order_number`,`volume`,`weight`,`amount`,`setup_time`,`physical_item`,`num_tries`,`pallet_number`,`category`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, NewLineItemBuffer value) {
        // Position n here is the nth column in the INSERT text; reordering one without the other
        // stores values in the wrong columns.
        stmt.bindLong(1, value.buffer_id);
        // Each reference field is checked for null and bound with bindNull, because bindString
        // cannot take a null value.
        if (value.service_order_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.service_order_id);
        }
        // lat, lon, quantity, amount and num_tries are primitives, so they are always bound as
        // values and never stored as NULL from here.
        stmt.bindDouble(3, value.lat);
        stmt.bindDouble(4, value.lon);
        // A NULL timestamp is stored as is; such a row can never be found by updateLineItem or
        // fetchLineItem, since "timestamp = ?" is never true for NULL.
        if (value.timestamp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.timestamp);
        }
        if (value.item_id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.item_id);
        }
        if (value.description == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.description);
        }
        if (value.serial_number == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.serial_number);
        }
        stmt.bindLong(9, value.quantity);
        if (value.edit_type == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.edit_type);
        }
        if (value.number == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.number);
        }
        if (value.service_order_number == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.service_order_number);
        }
        if (value.volume == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.volume);
        }
        if (value.weight == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.weight);
        }
        stmt.bindDouble(15, value.amount);
        if (value.setup_time == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.setup_time);
        }
        if (value.physical_item == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.physical_item);
        }
        stmt.bindLong(18, value.num_tries);
        if (value.pallet_number == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.pallet_number);
        }
        if (value.category == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.category);
        }
      }
    };
    this.__preparedStmtOfUpdateLineItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Setting num_tries back to 0 makes an edited item pending again. For example, a row at
        // num_tries 5 is skipped by fetchPending, but after this update it reads 0 < 5 and is
        // handed out again. All rows with the given timestamp are changed, not just one.
        final String _query = "UPDATE service_order_new_line_item_buffer SET description = ?, quantity = ?, serial_number = ?, number = ?, amount = ?, num_tries = 0, pallet_number = ?, category = ? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from service_order_new_line_item_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertLineItem(final NewLineItemBuffer newLineItemBuffer) {
    // Room throws here if the call is made from inside a suspending transaction, where a blocking
    // call on this thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewLineItemBuffer.insert(newLineItemBuffer);
      // Only marked successful after the insert returns; if the insert throws, endTransaction
      // rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long fetchPendingCount() {
    // Counts the same rows fetchPending selects but without its LIMIT, e.g. 23 pending rows give
    // 23 here while one fetchPending call returns 10.
    final String _sql = "Select count(*) from service_order_new_line_item_buffer WHERE num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // A COUNT query yields one row, so the 0 branch only covers a cursor with no row at all.
      if(_cursor.moveToFirst()) {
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

  @Override
  public void updateLineItem(final String description, final int quantity, final String serial_number, final String number, final double amount, final long timestamp, final String pallet_number, final String category) {
    __db.assertNotSuspendingTransaction();
    // Reuses the shared compiled statement if no other caller holds it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLineItem.acquire();
    // Bind positions follow the placeholders in the SQL, not the parameter order: timestamp is the
    // sixth argument but fills the eighth placeholder, the WHERE clause.
    int _argIndex = 1;
    if (description == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, description);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, quantity);
    _argIndex = 3;
    if (serial_number == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serial_number);
    }
    _argIndex = 4;
    if (number == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, number);
    }
    _argIndex = 5;
    _stmt.bindDouble(_argIndex, amount);
    _argIndex = 6;
    if (pallet_number == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pallet_number);
    }
    _argIndex = 7;
    if (category == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, category);
    }
    _argIndex = 8;
    // The lookup key, bound last because it sits in the WHERE clause after all the SET values.
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // The number of changed rows is not used; if no row has this timestamp the update silently
      // changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement is not handed to another caller
      // while this one still uses it.
      __preparedStmtOfUpdateLineItem.release(_stmt);
    }
  }

  @Override
  public long fetchLineItem(final long timestamp) {
    // Matches by timestamp and reads just the first row; without ORDER BY, which row comes first
    // among several with the same timestamp is not fixed.
    final String _sql = "SELECT * from service_order_new_line_item_buffer WHERE timestamp = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Reads column 0 of SELECT *, so the result depends on the table's column order and
        // changes if that order changes.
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

  @Override
  public void deleteItem(final int buffer_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItem.acquire();
    int _argIndex = 1;
    // The int id is widened to long for binding; a missing id deletes nothing and raises no error.
    _stmt.bindLong(_argIndex, buffer_id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItem.release(_stmt);
    }
  }

  @Override
  public List<NewLineItemBuffer> fetchPending() {
    // Hands out at most 10 rows with fewer than 5 tries per call, in no set order. For example, 23
    // pending rows take three calls (10, 10, 3) if each batch is removed or retried up to 5 tries
    // between calls.
    final String _sql = "SELECT * FROM service_order_new_line_item_buffer WHERE num_tries < 5 LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a column missing from the
      // result throws here rather than mid-row.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfEditType = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_type");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfSetupTime = CursorUtil.getColumnIndexOrThrow(_cursor, "setup_time");
      final int _cursorIndexOfPhysicalItem = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_item");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfPalletNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pallet_number");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      // Sized from the row count to avoid growing the list while filling it; an empty result gives
      // an empty list, not null.
      final List<NewLineItemBuffer> _result = new ArrayList<NewLineItemBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NewLineItemBuffer _item;
        _item = new NewLineItemBuffer();
        // buffer_id and the other primitive fields are read straight from the cursor with no null
        // check.
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpServiceOrderId;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpServiceOrderId = null;
        } else {
          _tmpServiceOrderId = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.service_order_id = _tmpServiceOrderId;
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        // timestamp is a boxed Long, so a NULL column becomes null here instead of 0.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        final String _tmpItemId;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmpItemId = null;
        } else {
          _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        }
        _item.item_id = _tmpItemId;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.description = _tmpDescription;
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.serial_number = _tmpSerialNumber;
        // quantity is a primitive int, read directly like buffer_id.
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        final String _tmpEditType;
        if (_cursor.isNull(_cursorIndexOfEditType)) {
          _tmpEditType = null;
        } else {
          _tmpEditType = _cursor.getString(_cursorIndexOfEditType);
        }
        _item.edit_type = _tmpEditType;
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        _item.number = _tmpNumber;
        final String _tmpServiceOrderNumber;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpServiceOrderNumber = null;
        } else {
          _tmpServiceOrderNumber = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.service_order_number = _tmpServiceOrderNumber;
        final String _tmpVolume;
        if (_cursor.isNull(_cursorIndexOfVolume)) {
          _tmpVolume = null;
        } else {
          _tmpVolume = _cursor.getString(_cursorIndexOfVolume);
        }
        _item.volume = _tmpVolume;
        final String _tmpWeight;
        if (_cursor.isNull(_cursorIndexOfWeight)) {
          _tmpWeight = null;
        } else {
          _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
        }
        _item.weight = _tmpWeight;
        _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
        final String _tmpSetupTime;
        if (_cursor.isNull(_cursorIndexOfSetupTime)) {
          _tmpSetupTime = null;
        } else {
          _tmpSetupTime = _cursor.getString(_cursorIndexOfSetupTime);
        }
        _item.setup_time = _tmpSetupTime;
        final String _tmpPhysicalItem;
        if (_cursor.isNull(_cursorIndexOfPhysicalItem)) {
          _tmpPhysicalItem = null;
        } else {
          _tmpPhysicalItem = _cursor.getString(_cursorIndexOfPhysicalItem);
        }
        _item.physical_item = _tmpPhysicalItem;
        // num_tries is returned as stored, so a caller can see how close a row is to the limit of
        // 5 used in the WHERE clause.
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        final String _tmpPalletNumber;
        if (_cursor.isNull(_cursorIndexOfPalletNumber)) {
          _tmpPalletNumber = null;
        } else {
          _tmpPalletNumber = _cursor.getString(_cursorIndexOfPalletNumber);
        }
        _item.pallet_number = _tmpPalletNumber;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.category = _tmpCategory;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query object after the cursor is closed; it must not be used again
      // after release.
      _statement.release();
    }
  }

  // These queries need no type converters, so the list of required converter classes is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
