/*
 * Stores and reads AdvanceForm records in the advance_form SQLite table through Room. The
 * constructor builds one insertion adapter and one shared DELETE statement, and every call reuses
 * them against the same database. insertData and deleteAll each run inside their own transaction,
 * so a failure leaves the table unchanged. fetchAll and getByFormId map cursor rows to new
 * AdvanceForm objects by looking up each column by name, and they turn SQL NULL into null fields.
 * fetchAll returns all rows ordered by id, while getByFormId returns only the first match or null.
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

import com.caldetia.servicemanager.room.entity.AdvanceForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdvanceFormDao_Impl implements AdvanceFormDao {
  // Database that every query and transaction in this class runs against.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertData call.
  private final EntityInsertionAdapter<AdvanceForm> __insertionAdapterOfAdvanceForm;

  // Compiled once and lent out through acquire and release, so repeated deleteAll calls do not
  // re-prepare the SQL.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AdvanceFormDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdvanceForm = new EntityInsertionAdapter<AdvanceForm>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns the next rowid. A new AdvanceForm
        // with id 0 gets a fresh key, while one carrying id 5 keeps 5. OR REPLACE makes a clash with
        // an existing id replace that row.
        return "INSERT OR REPLACE INTO `advance_form` (`id`,`form_id`,`form_name`,`business_id`,`form_template_json`,`dispatch_account_id`,`active`,`line_item_id`,`config_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AdvanceForm value) {
        // The id is bound as a long so that nullif in the query sees 0 for an unsaved entity.
        // Slots 2 to 9 must follow the column order in createQuery exactly, or values would land
        // in the wrong columns.
        stmt.bindLong(1, value.id);
        // Each nullable string is checked first, so a missing value is stored as SQL NULL rather
        // than passed to bindString.
        if (value.form_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.form_id);
        }
        if (value.form_name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.form_name);
        }
        if (value.business_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.business_id);
        }
        if (value.form_template_json == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.form_template_json);
        }
        if (value.dispatch_account_id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.dispatch_account_id);
        }
        if (value.active == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.active);
        }
        if (value.line_item_id == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.line_item_id);
        }
        if (value.config_type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.config_type);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advance_form";
        return _query;
      }
    };
  }

  @Override
  public void insertData(final AdvanceForm advForm) {
    // Room check that throws if this blocking call is made while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is only reached if the insert does not throw, so endTransaction in
    // the finally block commits a good insert and rolls back a failed one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdvanceForm.insert(advForm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The outer finally returns the shared statement even if beginTransaction or the delete
    // throws, so later deleteAll calls can still acquire it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The DELETE has no WHERE clause, so it removes every row. On an empty table it changes
        // nothing and still commits.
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
  public List<AdvanceForm> fetchAll() {
    // Rows come back in ascending id order, for example stored ids 3, 1, 2 are returned as 1, 2,
    // 3.
    final String _sql = "select * from advance_form ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order that select * yields does not matter. A
      // missing column throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_id");
      final int _cursorIndexOfFormTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_json");
      final int _cursorIndexOfDispatchAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_account_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfLineItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "line_item_id");
      final int _cursorIndexOfConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "config_type");
      // Sized from the row count. An empty table gives an empty list, never null.
      final List<AdvanceForm> _result = new ArrayList<AdvanceForm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdvanceForm _item;
        _item = new AdvanceForm();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Checking isNull before getString keeps SQL NULL as a null field instead of converting
        // it.
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _item.form_id = null;
        } else {
          _item.form_id = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.form_name = null;
        } else {
          _item.form_name = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfBusinessId)) {
          _item.business_id = null;
        } else {
          _item.business_id = _cursor.getString(_cursorIndexOfBusinessId);
        }
        if (_cursor.isNull(_cursorIndexOfFormTemplateJson)) {
          _item.form_template_json = null;
        } else {
          _item.form_template_json = _cursor.getString(_cursorIndexOfFormTemplateJson);
        }
        if (_cursor.isNull(_cursorIndexOfDispatchAccountId)) {
          _item.dispatch_account_id = null;
        } else {
          _item.dispatch_account_id = _cursor.getString(_cursorIndexOfDispatchAccountId);
        }
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _item.active = null;
        } else {
          _item.active = _cursor.getString(_cursorIndexOfActive);
        }
        if (_cursor.isNull(_cursorIndexOfLineItemId)) {
          _item.line_item_id = null;
        } else {
          _item.line_item_id = _cursor.getString(_cursorIndexOfLineItemId);
        }
        if (_cursor.isNull(_cursorIndexOfConfigType)) {
          _item.config_type = null;
        } else {
          _item.config_type = _cursor.getString(_cursorIndexOfConfigType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws, so the cursor is never leaked and the query
      // object goes back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AdvanceForm getByFormId(final String form_id) {
    // There is no ORDER BY, so if several rows share a form_id, which one comes first depends on
    // SQLite's scan order.
    final String _sql = "select * from advance_form where form_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL. Because form_id = NULL is never true in SQL, no row matches
    // and the method returns null.
    if (form_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, form_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_id");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_id");
      final int _cursorIndexOfFormTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_json");
      final int _cursorIndexOfDispatchAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "dispatch_account_id");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfLineItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "line_item_id");
      final int _cursorIndexOfConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "config_type");
      final AdvanceForm _result;
      // Only the first row is read. Any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new AdvanceForm();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _result.form_id = null;
        } else {
          _result.form_id = _cursor.getString(_cursorIndexOfFormId);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _result.form_name = null;
        } else {
          _result.form_name = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfBusinessId)) {
          _result.business_id = null;
        } else {
          _result.business_id = _cursor.getString(_cursorIndexOfBusinessId);
        }
        if (_cursor.isNull(_cursorIndexOfFormTemplateJson)) {
          _result.form_template_json = null;
        } else {
          _result.form_template_json = _cursor.getString(_cursorIndexOfFormTemplateJson);
        }
        if (_cursor.isNull(_cursorIndexOfDispatchAccountId)) {
          _result.dispatch_account_id = null;
        } else {
          _result.dispatch_account_id = _cursor.getString(_cursorIndexOfDispatchAccountId);
        }
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _result.active = null;
        } else {
          _result.active = _cursor.getString(_cursorIndexOfActive);
        }
        if (_cursor.isNull(_cursorIndexOfLineItemId)) {
          _result.line_item_id = null;
        } else {
          _result.line_item_id = _cursor.getString(_cursorIndexOfLineItemId);
        }
        if (_cursor.isNull(_cursorIndexOfConfigType)) {
          _result.config_type = null;
        } else {
          _result.config_type = _cursor.getString(_cursorIndexOfConfigType);
        }
      } else {
        // No matching row yields null rather than an empty object, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every mapped field is an int or a String, which need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
