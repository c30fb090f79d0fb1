/*
 * Caches ServiceOrderFormTemplate records in the service_order_forms table and reads them back
 * through Room. insertFormTemplate writes one template and replaces a row that conflicts with it,
 * while deleteAllFormTemplates empties the whole table; both writes run in their own transaction
 * on the shared RoomDatabase. fetchAll returns every cached template with the highest
 * form_template_id first, and fetchFormTemplate returns the first row matching one id, or null.
 * Both reads map columns to fields in the same way, and the nullable Boolean required is stored as
 * an integer and turned back into a Boolean on the way out.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderFormTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderFormTemplateDao_Impl implements ServiceOrderFormTemplateDao {
  // Database that every statement here runs against; it supplies the transactions that wrap each
  // write.
  private final RoomDatabase __db;

  // Holds the insert SQL and the binding of one ServiceOrderFormTemplate; created once and reused
  // for every insert.
  private final EntityInsertionAdapter<ServiceOrderFormTemplate> serviceOrderFormTemplateInsertionAdapter;

  // Compiled statement that clears the table, shared across calls through acquire and release.
  private final SharedSQLiteStatement deleteAllFormTemplatesStatement;

  public ServiceOrderFormTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.serviceOrderFormTemplateInsertionAdapter = new EntityInsertionAdapter<ServiceOrderFormTemplate>(__db) {
      @Override
      protected String createQuery() {
        // As in the buffer insert, a form_template_id of 0 is sent as NULL. OR REPLACE removes a
        // row that conflicts on a constraint and then inserts the new one, so a cached template
        // is updated.
        return "INSERT OR REPLACE INTO `service_order_forms` (`form_template_id`,`updated_at`,`description`,`title`,`required`,`active`,`created_at`,`bussiness_id`,`custom_form_template_id`,`custom_form_template`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderFormTemplate value) {
        stmt.bindLong(1, value.getForm_template_id());
        // Nullable Long timestamps are checked first, so a template without updated_at is stored
        // with NULL and the Long is unboxed only when present.
        if (value.getUpdated_at() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getUpdated_at());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        // required has three states and goes to an integer column: Boolean.TRUE binds 1,
        // Boolean.FALSE binds 0 and null binds NULL, so an unset flag stays distinct from false.
        final Integer _tmp;
        if (value.getRequired() == null) {
          _tmp = null;
        } else {
          _tmp = value.getRequired() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // active is a primitive int, so it is bound as it stands and is never NULL from this code.
        stmt.bindLong(6, value.getActive());
        if (value.getCreated_at() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getCreated_at());
        }
        if (value.getBussiness_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBussiness_id());
        }
        // custom_form_template_id is also a primitive int and is always bound; only the String and
        // Long fields around it can become NULL.
        stmt.bindLong(9, value.getCustom_form_template_id());
        if (value.getCustom_form_template() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCustom_form_template());
        }
      }
    };
    this.deleteAllFormTemplatesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_forms";
        return _query;
      }
    };
  }

  @Override
  public void insertFormTemplate(ServiceOrderFormTemplate serviceOrderFormTemplate) {
    // Room check that throws if called from inside a coroutine-based suspending transaction,
    // before the transaction below is opened.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the write back, so a half-bound template is never kept.
    __db.beginTransaction();
    try {
      serviceOrderFormTemplateInsertionAdapter.insert(serviceOrderFormTemplate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFormTemplates() {
    __db.assertNotSuspendingTransaction();
    // The statement takes no arguments, so nothing is bound between acquire and execute; release
    // in the outer finally returns it even if the delete fails.
    final SupportSQLiteStatement _stmt = deleteAllFormTemplatesStatement.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every cached template in one statement inside one transaction; on an empty table
        // it changes nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      deleteAllFormTemplatesStatement.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderFormTemplate> fetchAll() {
    // Sorted by id, highest first: templates with ids 3, 7 and 5 come back in the order 7, 5, 3.
    final String _sql = "select * from service_order_forms ORDER BY form_template_id DESC";
    // A pooled query object with no arguments; release in finally hands it back to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for a cursor that is not copied into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // select * does not matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfBussinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "bussiness_id");
      final int _cursorIndexOfCustomFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_form_template_id");
      final int _cursorIndexOfCustomFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_form_template");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<ServiceOrderFormTemplate> _result = new ArrayList<ServiceOrderFormTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderFormTemplate _item;
        _item = new ServiceOrderFormTemplate();
        final int _tmpForm_template_id;
        _tmpForm_template_id = _cursor.getInt(_cursorIndexOfFormTemplateId);
        _item.setForm_template_id(_tmpForm_template_id);
        final Long _tmpUpdated_at;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdated_at = null;
        } else {
          _tmpUpdated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdated_at(_tmpUpdated_at);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final Boolean _tmpRequired;
        final Integer _tmp;
        // Read back, NULL stays null, 0 becomes false and any other integer becomes true, so a
        // stored 2 would read as true rather than failing.
        if (_cursor.isNull(_cursorIndexOfRequired)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRequired);
        }
        if (_tmp == null) {
          _tmpRequired = null;
        } else {
          _tmpRequired = _tmp != 0;
        }
        _item.setRequired(_tmpRequired);
        final int _tmpActive;
        // Read with getInt and no NULL check, as on the write side.
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        _item.setActive(_tmpActive);
        final Long _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item.setCreated_at(_tmpCreated_at);
        final String _tmpBussiness_id;
        if (_cursor.isNull(_cursorIndexOfBussinessId)) {
          _tmpBussiness_id = null;
        } else {
          _tmpBussiness_id = _cursor.getString(_cursorIndexOfBussinessId);
        }
        _item.setBussiness_id(_tmpBussiness_id);
        final int _tmpCustom_form_template_id;
        _tmpCustom_form_template_id = _cursor.getInt(_cursorIndexOfCustomFormTemplateId);
        _item.setCustom_form_template_id(_tmpCustom_form_template_id);
        final String _tmpCustom_form_template;
        if (_cursor.isNull(_cursorIndexOfCustomFormTemplate)) {
          _tmpCustom_form_template = null;
        } else {
          _tmpCustom_form_template = _cursor.getString(_cursorIndexOfCustomFormTemplate);
        }
        _item.setCustom_form_template(_tmpCustom_form_template);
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
  public ServiceOrderFormTemplate fetchFormTemplate(int form_template_id) {
    // The WHERE clause limits the rows to one id, and only the first row is mapped, so the ORDER
    // BY only decides which row wins if several share the id.
    final String _sql = "select * from service_order_forms WHERE form_template_id = ?  ORDER BY form_template_id DESC";
    // One argument slot; SQLite argument indexes start at 1, so the id is bound at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, form_template_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfBussinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "bussiness_id");
      final int _cursorIndexOfCustomFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_form_template_id");
      final int _cursorIndexOfCustomFormTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_form_template");
      final ServiceOrderFormTemplate _result;
      // With no matching row the method returns null rather than throwing, so a caller asking for
      // an uncached id must handle null.
      if(_cursor.moveToFirst()) {
        _result = new ServiceOrderFormTemplate();
        final int _tmpForm_template_id;
        _tmpForm_template_id = _cursor.getInt(_cursorIndexOfFormTemplateId);
        _result.setForm_template_id(_tmpForm_template_id);
        final Long _tmpUpdated_at;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdated_at = null;
        } else {
          _tmpUpdated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _result.setUpdated_at(_tmpUpdated_at);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        // Same three-state mapping as in fetchAll: NULL gives null, 0 gives false, any other
        // integer gives true.
        final Boolean _tmpRequired;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfRequired)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRequired);
        }
        if (_tmp == null) {
          _tmpRequired = null;
        } else {
          _tmpRequired = _tmp != 0;
        }
        _result.setRequired(_tmpRequired);
        final int _tmpActive;
        _tmpActive = _cursor.getInt(_cursorIndexOfActive);
        _result.setActive(_tmpActive);
        final Long _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _result.setCreated_at(_tmpCreated_at);
        final String _tmpBussiness_id;
        if (_cursor.isNull(_cursorIndexOfBussinessId)) {
          _tmpBussiness_id = null;
        } else {
          _tmpBussiness_id = _cursor.getString(_cursorIndexOfBussinessId);
        }
        _result.setBussiness_id(_tmpBussiness_id);
        final int _tmpCustom_form_template_id;
        _tmpCustom_form_template_id = _cursor.getInt(_cursorIndexOfCustomFormTemplateId);
        _result.setCustom_form_template_id(_tmpCustom_form_template_id);
        final String _tmpCustom_form_template;
        if (_cursor.isNull(_cursorIndexOfCustomFormTemplate)) {
          _tmpCustom_form_template = null;
        } else {
          _tmpCustom_form_template = _cursor.getString(_cursorIndexOfCustomFormTemplate);
        }
        _result.setCustom_form_template(_tmpCustom_form_template);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because the Boolean required field is mapped to and from an integer inline, and every
  // other field maps directly to a SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
