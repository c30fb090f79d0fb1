/*
 * Stores and reads AdvanceFormTag records in the advance_form_tag table through Room. The
 * constructor creates one insertion adapter and one shared DELETE statement, and these are reused
 * on every call. insertData and deleteAll run in their own transactions. fetchAll rebuilds every
 * row, in ascending id order, into a new AdvanceFormTag, with SQL NULL mapped to null fields.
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

import com.caldetia.servicemanager.room.entity.AdvanceFormTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdvanceFormTagDao_Impl implements AdvanceFormTagDao {
  private final RoomDatabase __db;

  // Single adapter shared by all insertData calls. It holds the INSERT OR REPLACE SQL and the
  // binding logic.
  private final EntityInsertionAdapter<AdvanceFormTag> __insertionAdapterOfAdvanceFormTag;

  // Shared DELETE statement that deleteAll borrows with acquire and must always give back with
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AdvanceFormTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdvanceFormTag = new EntityInsertionAdapter<AdvanceFormTag>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite picks the key. Any other id is stored
        // as given, and OR REPLACE overwrites the row if that id already exists.
        return "INSERT OR REPLACE INTO `advance_form_tag` (`id`,`order_level_tag`,`item_level_tag`,`advanced_form_keys`,`custom_field_keys`,`addition_field_keys`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AdvanceFormTag value) {
        // Binding order must match the placeholders in createQuery. Slot 1 is the id that nullif
        // turns into a new key when it is 0.
        stmt.bindLong(1, value.id);
        // Null strings are bound as SQL NULL, so an absent tag or key list is stored as NULL
        // rather than as text.
        if (value.order_level_tag == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.order_level_tag);
        }
        if (value.item_level_tag == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.item_level_tag);
        }
        if (value.advanced_form_keys == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.advanced_form_keys);
        }
        if (value.custom_field_keys == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.custom_field_keys);
        }
        if (value.addition_field_keys == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.addition_field_keys);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advance_form_tag";
        return _query;
      }
    };
  }

  @Override
  public void insertData(final AdvanceFormTag advanceFormTag) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if it completes. If it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdvanceFormTag.insert(advanceFormTag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, so a failure inside the transaction still
    // returns it for the next deleteAll.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row in the table. On an empty table it changes nothing.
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
  public List<AdvanceFormTag> fetchAll() {
    // Sorting by id gives a stable list order. For example, ids 2, 1 are returned as 1, 2.
    final String _sql = "select * from advance_form_tag ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop, and a missing column throws
      // immediately.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderLevelTag = CursorUtil.getColumnIndexOrThrow(_cursor, "order_level_tag");
      final int _cursorIndexOfItemLevelTag = CursorUtil.getColumnIndexOrThrow(_cursor, "item_level_tag");
      final int _cursorIndexOfAdvancedFormKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "advanced_form_keys");
      final int _cursorIndexOfCustomFieldKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_field_keys");
      final int _cursorIndexOfAdditionFieldKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "addition_field_keys");
      // Pre-sized to the row count. With no rows the caller gets an empty list, not null.
      final List<AdvanceFormTag> _result = new ArrayList<AdvanceFormTag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdvanceFormTag _item;
        _item = new AdvanceFormTag();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // isNull is checked before reading, so NULL columns stay null on the object.
        if (_cursor.isNull(_cursorIndexOfOrderLevelTag)) {
          _item.order_level_tag = null;
        } else {
          _item.order_level_tag = _cursor.getString(_cursorIndexOfOrderLevelTag);
        }
        if (_cursor.isNull(_cursorIndexOfItemLevelTag)) {
          _item.item_level_tag = null;
        } else {
          _item.item_level_tag = _cursor.getString(_cursorIndexOfItemLevelTag);
        }
        if (_cursor.isNull(_cursorIndexOfAdvancedFormKeys)) {
          _item.advanced_form_keys = null;
        } else {
          _item.advanced_form_keys = _cursor.getString(_cursorIndexOfAdvancedFormKeys);
        }
        if (_cursor.isNull(_cursorIndexOfCustomFieldKeys)) {
          _item.custom_field_keys = null;
        } else {
          _item.custom_field_keys = _cursor.getString(_cursorIndexOfCustomFieldKeys);
        }
        if (_cursor.isNull(_cursorIndexOfAdditionFieldKeys)) {
          _item.addition_field_keys = null;
        } else {
          _item.addition_field_keys = _cursor.getString(_cursorIndexOfAdditionFieldKeys);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Always closes the cursor and releases the query, even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because the entity holds only an int id and String columns, which need no converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
