/*
 * Stores preference values under a text key in the preferences table. writePreference inserts a
 * whole row, or replaces one on a key conflict. readPreference and the two count methods match the
 * key exactly, while readPreferencePartialSearch and removeKey match it with SQL LIKE patterns.
 * updatePreference changes the value of rows that already exist and never adds one. Each write
 * runs in its own transaction, using statements compiled once and reused through the fields set in
 * the constructor.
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

import com.caldetia.servicemanager.room.entity.Preference;

import java.util.Collections;
import java.util.List;

/**
 * Implements PreferenceDao on the preferences table, one value per key_name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PreferenceDao_Impl implements PreferenceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Preference> __insertionAdapterOfPreference;

  // Deletes by exact key; paired with removeKey, which deletes by pattern.
  private final SharedSQLiteStatement __preparedStmtOfRemovePreference;

  private final SharedSQLiteStatement __preparedStmtOfRemoveKey;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePreference;

  public PreferenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreference = new EntityInsertionAdapter<Preference>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE rewrites a row that clashes on a unique or primary key, and nullif turns an
        // id of 0 into NULL.
        return "INSERT OR REPLACE INTO `preferences` (`id`,`key_name`,`value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Preference value) {
        // Bind positions 1 to 3 follow the id, key_name, value order of the INSERT text.
        stmt.bindLong(1, value.id);
        if (value.key_name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key_name);
        }
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
      }
    };
    this.__preparedStmtOfRemovePreference = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from preferences where key_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE treats % as any run of characters and _ as any single character, and in SQLite it
        // ignores ASCII case by default. For example, "sync%" removes every key beginning with
        // "sync" or "SYNC", and a key with no wildcards still matches regardless of case.
        final String _query = "DELETE from preferences where key_name like ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePreference = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only rows that already hold this key; for a new key it updates nothing, so
        // writePreference is needed to create one.
        final String _query = "UPDATE preferences SET value = ? where key_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void writePreference(final Preference preference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes the whole Preference as given, including its id, so the id decides which row a
      // replace overwrites.
      __insertionAdapterOfPreference.insert(preference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String readPreference(final String key_name) {
    // Returns null both when no row has the key and when the stored value is NULL, so a caller
    // cannot tell these apart. LIMIT 1 with no ORDER BY returns an arbitrary one of several rows
    // sharing a key.
    final String _sql = "SELECT value from preferences where key_name = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as NULL, and "key_name = NULL" is never true, so the method returns
    // null.
    if (key_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String readPreferencePartialSearch(final String key_name) {
    // The caller supplies the wildcards; e.g. "%token" returns the value of the first key ending
    // in "token", in no set order.
    final String _sql = "SELECT value from preferences where key_name like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void removePreference(final String key_name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemovePreference.acquire();
    int _argIndex = 1;
    // A null key deletes nothing, since the comparison with NULL never matches.
    if (key_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key_name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the shared statement is freed even when
      // the delete throws.
      __preparedStmtOfRemovePreference.release(_stmt);
    }
  }

  @Override
  public void removeKey(final String key_name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveKey.acquire();
    int _argIndex = 1;
    // Passing "%" here would match every non-NULL key and clear them all.
    if (key_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key_name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveKey.release(_stmt);
    }
  }

  @Override
  public void updatePreference(final String key_name, final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePreference.acquire();
    // The value fills placeholder 1 and the key fills placeholder 2, the reverse of the parameter
    // order, because SET comes before WHERE in the SQL.
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 2;
    if (key_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key_name);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so an update of a missing key fails silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePreference.release(_stmt);
    }
  }

  @Override
  public int updatePreferenceKey(final String key_name) {
    // Despite its name, this only counts rows with the exact key and changes nothing; it runs the
    // same count as getExistingRecordCount.
    final String _sql = "SELECT Count(*) from preferences where key_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query yields one row, so the 0 branch only covers a cursor with no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public int getExistingRecordCount(final String key_name) {
    // A result above 1 means several rows share the key, which the INSERT itself does not prevent
    // when ids differ.
    final String _sql = "SELECT COUNT(*) FROM preferences WHERE key_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // These queries need no type converters, so the list of required converter classes is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
