/*
 * Stores and reads rows of the combined_custom_variable_buffer table through a Room database, one
 * row per combination of order_id and form_template_field_id. The constructor builds three
 * reusable SQL helpers once, for insert, update and delete by key pair, and every write method
 * runs its helper inside its own transaction on the shared db. The read methods build a one-off
 * query and copy each cursor row into a CombinedCustomVariableBuffer, keeping SQL NULL as Java
 * null. The column order written in each query string must match the bind indexes and cursor reads
 * below, because values are placed by position.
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

import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CombinedCustomVariableBufferDao_Impl implements CombinedCustomVariableBufferDao {
  /**
   * Shared by every method: it opens the transactions, runs the read queries and owns the compiled
   * statements the adapters and the shared delete statement hand out.
   */
  private final RoomDatabase db;

  /**
   * Built once and reused for every insert; it compiles the INSERT text below and calls bind for
   * each entity passed in.
   */
  private final EntityInsertionAdapter<CombinedCustomVariableBuffer> insertionAdapterOfCombinedCustomVariableBuffer;

  /**
   * Used only for updates here, matching rows on the entity's current id.
   */
  private final EntityDeletionOrUpdateAdapter<CombinedCustomVariableBuffer> updateAdapterOfCombinedCustomVariableBuffer;

  /**
   * Holds one compiled DELETE that is acquired and released around each call, so it can be reused
   * across calls.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteCombinedCustomVariable;

  /**
   * All three helpers are bound to the same db, so their statements run on that database's
   * connection and take part in the transactions the public methods open.
   */
  public CombinedCustomVariableBufferDao_Impl(RoomDatabase db) {
    this.db = db;
    // The row key comes first in the column list, and the twelve other columns follow in the same
    // order that bind fills indexes 2 to 13.
    this.insertionAdapterOfCombinedCustomVariableBuffer = new EntityInsertionAdapter<CombinedCustomVariableBuffer>(db) {
      @Override
      protected String createQuery() {
        // An id of 0 reaches SQLite as NULL through nullif, so a new row gets its key from the
        // database instead of being stored under 0. Any other id is inserted as given. If that id
        // already exists, OR REPLACE replaces that row.
        return "INSERT OR REPLACE INTO `combined_custom_variable_buffer` (`id`,`form_template_field_id`,`order_id`,`default_value`,`field_type`,`field_name`,`timestamp`,`value`,`seq`,`required`,`list`,`deleted`,`dtdl_order_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CombinedCustomVariableBuffer value) {
        // Index 1 feeds nullif in the INSERT, so an id of 0 here becomes NULL in SQLite, while any
        // other value, for example 57, is inserted as 57.
        stmt.bindLong(1, value.id);
        // Each nullable field is written as SQL NULL rather than a string, so a later read returns
        // Java null for it and not text.
        if (value.form_template_field_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.form_template_field_id);
        }
        if (value.order_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.order_id);
        }
        if (value.default_value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.default_value);
        }
        if (value.field_type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.field_type);
        }
        if (value.field_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.field_name);
        }
        // timestamp is the only nullable numeric column, so it is bound with bindLong, while every
        // other optional field is bound as text.
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.timestamp);
        }
        if (value.value == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.value);
        }
        if (value.seq == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.seq);
        }
        if (value.required == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.required);
        }
        if (value.list == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.list);
        }
        if (value.deleted == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.deleted);
        }
        if (value.dtdl_order_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.dtdl_order_id);
        }
      }
    };
    // OR ABORT makes a constraint failure throw, which leaves the enclosing transaction unmarked
    // so endTransaction rolls it back.
    this.updateAdapterOfCombinedCustomVariableBuffer = new EntityDeletionOrUpdateAdapter<CombinedCustomVariableBuffer>(db) {
      @Override
      protected String createQuery() {
        // id appears both in SET and in WHERE, so the row is found by the entity's current id and
        // its key is written back unchanged; if no row has that id, nothing is changed and no
        // error is raised.
        return "UPDATE OR ABORT `combined_custom_variable_buffer` SET `id` = ?,`form_template_field_id` = ?,`order_id` = ?,`default_value` = ?,`field_type` = ?,`field_name` = ?,`timestamp` = ?,`value` = ?,`seq` = ?,`required` = ?,`list` = ?,`deleted` = ?,`dtdl_order_id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CombinedCustomVariableBuffer value) {
        // Indexes 1 to 13 mirror the insert binding exactly; keep the two bind methods in step
        // when a column is added.
        stmt.bindLong(1, value.id);
        if (value.form_template_field_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.form_template_field_id);
        }
        if (value.order_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.order_id);
        }
        if (value.default_value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.default_value);
        }
        if (value.field_type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.field_type);
        }
        if (value.field_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.field_name);
        }
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.timestamp);
        }
        if (value.value == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.value);
        }
        if (value.seq == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.seq);
        }
        if (value.required == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.required);
        }
        if (value.list == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.list);
        }
        if (value.deleted == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.deleted);
        }
        if (value.dtdl_order_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.dtdl_order_id);
        }
        // The fourteenth placeholder is the WHERE clause, so the same id used in SET also picks
        // the row to update.
        stmt.bindLong(14, value.id);
      }
    };
    // Compiled once and shared; a second caller that acquires it while it is in use gets a
    // separate statement instead of waiting.
    this.preparedStmtOfDeleteCombinedCustomVariable = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // SQL equality never matches NULL, so a null order_id or form_template_field_id makes this
        // delete remove no rows; every row matching both values is removed, not just one.
        final String _query = "DELETE FROM combined_custom_variable_buffer WHERE order_id = ? AND form_template_field_id = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one row in its own transaction; with OR REPLACE, an existing row under the same
   * non-zero id is overwritten rather than causing a constraint error.
   */
  @Override
  public void insertCombinedCustomVariable(
      final CombinedCustomVariableBuffer combinedCustomVariableBuffer) {
    // Room throws here if called from inside a coroutine-based transaction, keeping this blocking
    // call off that transaction's thread.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.insertionAdapterOfCombinedCustomVariableBuffer.insert(combinedCustomVariableBuffer);
      // Marking success only after insert returns means an exception skips this line and
      // endTransaction rolls the insert back.
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Updates the row whose id equals the entity's id; the affected-row count from handle is
   * discarded, so a missing row goes unnoticed by callers.
   */
  @Override
  public void updateCombinedCustomVariable(
      final CombinedCustomVariableBuffer combinedCustomVariableBuffer) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.updateAdapterOfCombinedCustomVariableBuffer.handle(combinedCustomVariableBuffer);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Removes the buffered row or rows for one order and form template field pair.
   */
  @Override
  public void deleteCombinedCustomVariable(final String order_id,
      final String form_template_field_id) {
    this.db.assertNotSuspendingTransaction();
    // Binding happens on the acquired statement before the transaction opens; the outer finally
    // always returns it to the shared holder, even if the delete throws.
    final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteCombinedCustomVariable.acquire();
    int _argIndex = 1;
    if (order_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, order_id);
    }
    _argIndex = 2;
    if (form_template_field_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, form_template_field_id);
    }
    try {
      this.db.beginTransaction();
      try {
        // executeUpdateDelete returns how many rows were removed, but the count is ignored, so
        // deleting a pair that is not present is silent.
        _stmt.executeUpdateDelete();
        this.db.setTransactionSuccessful();
      } finally {
        this.db.endTransaction();
      }
    } finally {
      this.preparedStmtOfDeleteCombinedCustomVariable.release(_stmt);
    }
  }

  /**
   * Returns every row in the table, whatever its deleted column holds, in no guaranteed order
   * because the query has no ORDER BY; an empty table gives an empty list, never null.
   */
  @Override
  public List<CombinedCustomVariableBuffer> fetchPendingCombinedCustomVariables() {
    final String _sql = "select * from combined_custom_variable_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // The false argument means the cursor is not cancellable, and no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws here
      // instead of while reading rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormTemplateFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_field_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfFieldType = CursorUtil.getColumnIndexOrThrow(_cursor, "field_type");
      final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfList = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      // The list is sized to the row count up front, so adding rows does not grow it.
      final List<CombinedCustomVariableBuffer> _result = new ArrayList<CombinedCustomVariableBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CombinedCustomVariableBuffer _item;
        _item = new CombinedCustomVariableBuffer();
        // id is read without a null check, since the column is the integer key filled in by SQLite
        // whenever nullif turns 0 into NULL on insert.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFormTemplateFieldId)) {
          _item.form_template_field_id = null;
        } else {
          _item.form_template_field_id = _cursor.getString(_cursorIndexOfFormTemplateFieldId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfDefaultValue)) {
          _item.default_value = null;
        } else {
          _item.default_value = _cursor.getString(_cursorIndexOfDefaultValue);
        }
        if (_cursor.isNull(_cursorIndexOfFieldType)) {
          _item.field_type = null;
        } else {
          _item.field_type = _cursor.getString(_cursorIndexOfFieldType);
        }
        if (_cursor.isNull(_cursorIndexOfFieldName)) {
          _item.field_name = null;
        } else {
          _item.field_name = _cursor.getString(_cursorIndexOfFieldName);
        }
        // A NULL timestamp stays null instead of becoming 0L, which getLong would return for a
        // NULL column.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _item.value = null;
        } else {
          _item.value = _cursor.getString(_cursorIndexOfValue);
        }
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _item.seq = null;
        } else {
          _item.seq = _cursor.getString(_cursorIndexOfSeq);
        }
        if (_cursor.isNull(_cursorIndexOfRequired)) {
          _item.required = null;
        } else {
          _item.required = _cursor.getString(_cursorIndexOfRequired);
        }
        if (_cursor.isNull(_cursorIndexOfList)) {
          _item.list = null;
        } else {
          _item.list = _cursor.getString(_cursorIndexOfList);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _item.deleted = null;
        } else {
          _item.deleted = _cursor.getString(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _item.dtdl_order_id = null;
        } else {
          _item.dtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released so both are freed even if
      // building a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row matching both values, or null when none match; a null argument matches
   * nothing, because the comparison is SQL equality.
   */
  @Override
  public CombinedCustomVariableBuffer fetchCombinedCustomVariable(final String order_id,
      final String form_template_field_id) {
    final String _sql = "select * from combined_custom_variable_buffer where order_id = ? AND form_template_field_id = ?";
    // The second argument gives the number of placeholders, 2, that must be bound before the query
    // runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (order_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order_id);
    }
    _argIndex = 2;
    if (form_template_field_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, form_template_field_id);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormTemplateFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_field_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfFieldType = CursorUtil.getColumnIndexOrThrow(_cursor, "field_type");
      final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfList = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final CombinedCustomVariableBuffer _result;
      // If several rows share the same pair, only the first one the cursor returns is used and the
      // rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new CombinedCustomVariableBuffer();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFormTemplateFieldId)) {
          _result.form_template_field_id = null;
        } else {
          _result.form_template_field_id = _cursor.getString(_cursorIndexOfFormTemplateFieldId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfDefaultValue)) {
          _result.default_value = null;
        } else {
          _result.default_value = _cursor.getString(_cursorIndexOfDefaultValue);
        }
        if (_cursor.isNull(_cursorIndexOfFieldType)) {
          _result.field_type = null;
        } else {
          _result.field_type = _cursor.getString(_cursorIndexOfFieldType);
        }
        if (_cursor.isNull(_cursorIndexOfFieldName)) {
          _result.field_name = null;
        } else {
          _result.field_name = _cursor.getString(_cursorIndexOfFieldName);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _result.timestamp = null;
        } else {
          _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _result.value = null;
        } else {
          _result.value = _cursor.getString(_cursorIndexOfValue);
        }
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _result.seq = null;
        } else {
          _result.seq = _cursor.getString(_cursorIndexOfSeq);
        }
        if (_cursor.isNull(_cursorIndexOfRequired)) {
          _result.required = null;
        } else {
          _result.required = _cursor.getString(_cursorIndexOfRequired);
        }
        if (_cursor.isNull(_cursorIndexOfList)) {
          _result.list = null;
        } else {
          _result.list = _cursor.getString(_cursorIndexOfList);
        }
        if (_cursor.isNull(_cursorIndexOfDeleted)) {
          _result.deleted = null;
        } else {
          _result.deleted = _cursor.getString(_cursorIndexOfDeleted);
        }
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _result.dtdl_order_id = null;
        } else {
          _result.dtdl_order_id = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
      } else {
        // No matching row is reported as null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all rows in the table, including any whose deleted column is set, so it matches the
   * size of fetchPendingCombinedCustomVariables at that moment.
   */
  @Override
  public long fetchPendingCount() {
    final String _sql = "select COUNT(*) from combined_custom_variable_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) always yields exactly one row, so the 0L branch is only a fallback if the cursor
      // is unexpectedly empty.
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

  /**
   * Returns an empty list because every column maps directly to a String, long or int field and
   * needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
