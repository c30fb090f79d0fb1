/*
 * Stores and reads rows of the dvir_form_template_pm table through Room, mapping each row to one
 * DVIRPMTemplate entity. The constructor builds three statement holders tied to one database: an
 * insert that replaces on key conflict, an update matched on id, and a delete of every row. Each
 * write method wraps its statement in its own transaction, which is committed only if the
 * statement returns without throwing. The single read maps every column by name onto a new entity
 * and returns the entities ordered by id, highest first.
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

import com.caldetia.servicemanager.room.entity.DVIRPMTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DVIRPMTemplateDao_Impl implements DVIRPMTemplateDao {
  /**
   * Database that all statements and queries here run against; the adapters below are bound to it
   * at construction.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds one entity per call, so the parameter positions in its bind
   * method must follow the column list in its query.
   */
  private final EntityInsertionAdapter<DVIRPMTemplate> __insertionAdapterOfDVIRPMTemplate;

  /**
   * Runs the update below once per entity and gives its caller the number of rows changed.
   */
  private final EntityDeletionOrUpdateAdapter<DVIRPMTemplate> __updateAdapterOfDVIRPMTemplate;

  /**
   * Reusable compiled statement for the delete-all query; each caller must acquire it and release
   * it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFormTemplates;

  public DVIRPMTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDVIRPMTemplate = new EntityInsertionAdapter<DVIRPMTemplate>(__db) {
      @Override
      protected String createQuery() {
        // Zero in the id slot becomes NULL through nullif, so SQLite assigns the next rowid. A
        // nonzero id is inserted as given, and a duplicate id replaces the existing row.
        return "INSERT OR REPLACE INTO `dvir_form_template_pm` (`id`,`field_id`,`default_value`,`field_name`,`field_type`,`list`,`required`,`seq`,`form_template_id`,`form_template_name`,`time_stamp_array`,`image_id_in_device`,`url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRPMTemplate value) {
        // id, field_id, seq and form_template_id are bound as numbers with no null check, so every
        // inserted row stores a number in each of these columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.field_id);
        // Nullable strings need an explicit bindNull because the platform statement rejects a null
        // passed to bindString; the same pattern repeats for every String column below.
        if (value.default_value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.default_value);
        }
        if (value.field_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.field_name);
        }
        if (value.field_type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.field_type);
        }
        if (value.list == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.list);
        }
        if (value.required == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.required);
        }
        stmt.bindLong(8, value.seq);
        stmt.bindLong(9, value.form_template_id);
        if (value.form_template_name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.form_template_name);
        }
        if (value.time_stamp_array == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.time_stamp_array);
        }
        if (value.image_id_in_device == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.image_id_in_device);
        }
        if (value.url == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.url);
        }
      }
    };
    this.__updateAdapterOfDVIRPMTemplate = new EntityDeletionOrUpdateAdapter<DVIRPMTemplate>(__db) {
      @Override
      protected String createQuery() {
        // The id is written from parameter 1 and matched through parameter 14, and both take the
        // same field, so an update never moves a row to a new key. OR ABORT makes a constraint
        // failure throw and undo this statement's changes.
        return "UPDATE OR ABORT `dvir_form_template_pm` SET `id` = ?,`field_id` = ?,`default_value` = ?,`field_name` = ?,`field_type` = ?,`list` = ?,`required` = ?,`seq` = ?,`form_template_id` = ?,`form_template_name` = ?,`time_stamp_array` = ?,`image_id_in_device` = ?,`url` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRPMTemplate value) {
        // Parameters 1 to 13 follow the same field order as the insert binding, so a column added
        // to one must be added to both.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.field_id);
        if (value.default_value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.default_value);
        }
        if (value.field_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.field_name);
        }
        if (value.field_type == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.field_type);
        }
        if (value.list == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.list);
        }
        if (value.required == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.required);
        }
        stmt.bindLong(8, value.seq);
        stmt.bindLong(9, value.form_template_id);
        if (value.form_template_name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.form_template_name);
        }
        if (value.time_stamp_array == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.time_stamp_array);
        }
        if (value.image_id_in_device == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.image_id_in_device);
        }
        if (value.url == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.url);
        }
        // Key for the WHERE clause; when no row has this id, nothing is written and no error is
        // raised.
        stmt.bindLong(14, value.id);
      }
    };
    this.__preparedStmtOfDeleteAllFormTemplates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_form_template_pm";
        return _query;
      }
    };
  }

  @Override
  public void insertDVIRTemplate(DVIRPMTemplate dvirTemplate) {
    // Throws when run from inside a suspending transaction, before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls it
      // back.
      __insertionAdapterOfDVIRPMTemplate.insert(dvirTemplate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDVIRTemplate(DVIRPMTemplate dvirTemplate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count that handle returns is dropped, so updating an id that has no row finishes
      // without any signal to the caller.
      __updateAdapterOfDVIRPMTemplate.handle(dvirTemplate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFormTemplates() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, so it goes back for reuse even when the
    // delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFormTemplates.acquire();
    try {
      __db.beginTransaction();
      try {
        // There is no WHERE clause, so every row goes, and an empty table is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllFormTemplates.release(_stmt);
    }
  }

  @Override
  public List<DVIRPMTemplate> fetchDVIRFormTemplates() {
    // Sorted by id descending; for example, stored ids 3, 7 and 5 come back as 7, 5, 3.
    final String _sql = "select * from dvir_form_template_pm ORDER BY id DESC";
    // Takes a pooled query object sized for zero arguments; the finally below releases it once the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor as returned rather than copied, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a column absent from the
      // table makes this throw instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "field_name");
      final int _cursorIndexOfFieldType = CursorUtil.getColumnIndexOrThrow(_cursor, "field_type");
      final int _cursorIndexOfList = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
      final int _cursorIndexOfFormTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_name");
      final int _cursorIndexOfTimeStampArray = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp_array");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id_in_device");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // Presized to the row count; an empty table returns an empty list, never null.
      final List<DVIRPMTemplate> _result = new ArrayList<DVIRPMTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DVIRPMTemplate _item;
        _item = new DVIRPMTemplate();
        // Numeric columns are read with getInt and no null check, unlike the String columns that
        // follow.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.field_id = _cursor.getInt(_cursorIndexOfFieldId);
        if (_cursor.isNull(_cursorIndexOfDefaultValue)) {
          _item.default_value = null;
        } else {
          _item.default_value = _cursor.getString(_cursorIndexOfDefaultValue);
        }
        if (_cursor.isNull(_cursorIndexOfFieldName)) {
          _item.field_name = null;
        } else {
          _item.field_name = _cursor.getString(_cursorIndexOfFieldName);
        }
        if (_cursor.isNull(_cursorIndexOfFieldType)) {
          _item.field_type = null;
        } else {
          _item.field_type = _cursor.getString(_cursorIndexOfFieldType);
        }
        if (_cursor.isNull(_cursorIndexOfList)) {
          _item.list = null;
        } else {
          _item.list = _cursor.getString(_cursorIndexOfList);
        }
        if (_cursor.isNull(_cursorIndexOfRequired)) {
          _item.required = null;
        } else {
          _item.required = _cursor.getString(_cursorIndexOfRequired);
        }
        _item.seq = _cursor.getInt(_cursorIndexOfSeq);
        _item.form_template_id = _cursor.getInt(_cursorIndexOfFormTemplateId);
        if (_cursor.isNull(_cursorIndexOfFormTemplateName)) {
          _item.form_template_name = null;
        } else {
          _item.form_template_name = _cursor.getString(_cursorIndexOfFormTemplateName);
        }
        if (_cursor.isNull(_cursorIndexOfTimeStampArray)) {
          _item.time_stamp_array = null;
        } else {
          _item.time_stamp_array = _cursor.getString(_cursorIndexOfTimeStampArray);
        }
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _item.image_id_in_device = null;
        } else {
          _item.image_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every mapped field is an int or a String, and neither needs a
   * type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
