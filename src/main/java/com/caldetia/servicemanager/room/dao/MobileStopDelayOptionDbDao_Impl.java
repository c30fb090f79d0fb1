/*
 * Inserts, clears and lists rows of the mobile_stop_delay_option table, each made of an integer id
 * and a nullable name. An insertion adapter writes one option and reports its row id. A shared
 * delete statement empties the table, and fetchAll copies every row into a new
 * MobileStopDelayOptionDb. Each write runs inside its own transaction on the database passed to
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

import com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileStopDelayOptionDbDao_Impl implements MobileStopDelayOptionDbDao {
  private final RoomDatabase __db;
  
  // Holds the insert SQL and binds an option's id and name; only insertMobileStopDelayOptions uses
  // it.
  private final EntityInsertionAdapter<MobileStopDelayOptionDb> __insertionAdapterOfMobileStopDelayOptionDb;
  
  // Reusable statement that empties the table; it is acquired and released around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMobileDelayOptions;
  
  public MobileStopDelayOptionDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileStopDelayOptionDb = new EntityInsertionAdapter<MobileStopDelayOptionDb>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL so SQLite generates the id. A non-zero id is used as given, and
        // a conflicting key replaces the existing row.
        return "INSERT OR REPLACE INTO `mobile_stop_delay_option` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileStopDelayOptionDb value) {
        // The id goes to the nullif placeholder, so 0 asks SQLite for a new id.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
      }
    };
    this.__preparedStmtOfDeleteAllMobileDelayOptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from mobile_stop_delay_option";
        return _query;
      }
    };
  }

  // Returns the row id from insertAndReturnId: for an input id of 0, the id SQLite assigned, and
  // for id 5, the value 5 (after replacing any existing row 5). The value is returned only after
  // setTransactionSuccessful, so a failing insert throws rather than returning.
  @Override
  public long insertMobileStopDelayOptions(final MobileStopDelayOptionDb mobileStopDelayOptionDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMobileStopDelayOptionDb.insertAndReturnId(mobileStopDelayOptionDb);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every option in one transaction; the outer finally releases the shared statement even
  // if the delete fails.
  @Override
  public void deleteAllMobileDelayOptions() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMobileDelayOptions.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllMobileDelayOptions.release(_stmt);
    }
  }

  // Returns all options with the highest id first, as a new list; an empty table gives an empty
  // list.
  @Override
  public List<MobileStopDelayOptionDb> fetchAll() {
    final String _sql = "select * from mobile_stop_delay_option ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column makes the lookup throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<MobileStopDelayOptionDb> _result = new ArrayList<MobileStopDelayOptionDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileStopDelayOptionDb _item;
        _item = new MobileStopDelayOptionDb();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, whatever happens while reading the
      // rows.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because the int and String columns need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
