/*
 * Stores and loads DVIRAMTemplate objects as rows of the dvir_form_template table on top of Room.
 * The constructor builds three reusable statement holders, all tied to one database: an insert
 * adapter, an update adapter and a shared delete-all statement. Each write method runs its
 * statement inside its own transaction that commits only if the statement returns normally. The
 * read method maps each row, by column name, into a new object and closes its resources in a
 * finally block. In both adapters the placeholder order in createQuery must match the indexes used
 * in bind.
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

import com.caldetia.servicemanager.room.entity.DVIRAMTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DVIRAMTemplateDao_Impl implements DVIRAMTemplateDao {
  /**
   * The database that every statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for each insert, so the SQL is not rebuilt per call.
   */
  private final EntityInsertionAdapter<DVIRAMTemplate> __insertionAdapterOfDVIRAMTemplate;

  /**
   * Binds all columns plus the key and runs the UPDATE in createQuery when handle is called.
   */
  private final EntityDeletionOrUpdateAdapter<DVIRAMTemplate> __updateAdapterOfDVIRAMTemplate;

  /**
   * A single compiled DELETE that is borrowed with acquire and returned with release on each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFormTemplates;

  /**
   * Only defines SQL text and binding rules; no query runs until one of the DAO methods is called.
   */
  public DVIRAMTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDVIRAMTemplate = new EntityInsertionAdapter<DVIRAMTemplate>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL through nullif, so the database assigns the key; any other
        // id is stored as given. OR REPLACE makes a constraint conflict, such as a duplicate id,
        // replace the existing row.
        return "INSERT OR REPLACE INTO `dvir_form_template` (`id`,`field_id`,`default_value`,`field_name`,`field_type`,`list`,`required`,`seq`,`form_template_id`,`form_template_name`,`time_stamp_array`,`image_id_in_device`,`url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Primitive int fields are bound directly, while each String field is checked for null first
      // so a missing value is stored as SQL NULL instead of being passed to bindString.
      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRAMTemplate value) {
        // Index 1 feeds nullif in the insert SQL: with id 0 the database picks the key, and with
        // id 7 the row is written as id 7, replacing any existing row 7.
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
        // seq and form_template_id are ints, so they can never be null and are bound as long
        // values.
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
    this.__updateAdapterOfDVIRAMTemplate = new EntityDeletionOrUpdateAdapter<DVIRAMTemplate>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint conflict abort the statement and throw. If no row has the
        // given id, the WHERE clause matches nothing and no row changes.
        return "UPDATE OR ABORT `dvir_form_template` SET `id` = ?,`field_id` = ?,`default_value` = ?,`field_name` = ?,`field_type` = ?,`list` = ?,`required` = ?,`seq` = ?,`form_template_id` = ?,`form_template_name` = ?,`time_stamp_array` = ?,`image_id_in_device` = ?,`url` = ? WHERE `id` = ?";
      }

      // Indexes 1 to 13 repeat the insert binding; index 14 fills the WHERE key.
      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRAMTemplate value) {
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
        // The same id is used to find the row and to set it, so an update can never move a row to
        // a different key.
        stmt.bindLong(14, value.id);
      }
    };
    this.__preparedStmtOfDeleteAllFormTemplates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_form_template";
        return _query;
      }
    };
  }

  /**
   * Inserts one template in its own transaction. Because the SQL uses OR REPLACE, inserting an id
   * that already exists overwrites that row.
   */
  @Override
  public void insertDVIRTemplate(DVIRAMTemplate dvirTemplate) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDVIRAMTemplate.insert(dvirTemplate);
      // Without this mark, endTransaction rolls back and the insert is discarded.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The number of changed rows returned by handle is dropped, so updating a template whose id is
   * not stored has no effect and reports nothing.
   */
  @Override
  public void updateDVIRTemplate(DVIRAMTemplate dvirTemplate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDVIRAMTemplate.handle(dvirTemplate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one statement and one transaction.
   */
  @Override
  public void deleteAllFormTemplates() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the outer finally,
    // so it is returned even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFormTemplates.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllFormTemplates.release(_stmt);
    }
  }

  /**
   * Returns every row as a new list. An empty table gives an empty list, not null.
   */
  @Override
  public List<DVIRAMTemplate> fetchDVIRFormTemplates() {
    // Sorting by id descending lists the highest ids first: stored ids 3, 10 and 7 come back as
    // 10, 7, 3.
    final String _sql = "select * from dvir_form_template ORDER BY id DESC";
    // The query has no placeholders, so it is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. If a column is missing, the
      // lookup throws before any row is read.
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
      // Sizing the list to the row count avoids regrowth while rows are added.
      final List<DVIRAMTemplate> _result = new ArrayList<DVIRAMTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DVIRAMTemplate _item;
        _item = new DVIRAMTemplate();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.field_id = _cursor.getInt(_cursorIndexOfFieldId);
        // Each String column is tested for NULL, so a stored NULL comes back as a Java null rather
        // than going through getString.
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
      // Closing the cursor and releasing the query in finally frees both even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every mapped field is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
