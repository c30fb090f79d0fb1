package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.DriverLogsCache;

import java.util.Collections;
import java.util.List;

/**
 * Implements DriverLogsCacheDao on the driver_log_cache table: one row of cached log text per
 * date.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DriverLogsCacheDao_Impl implements DriverLogsCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DriverLogsCache> __insertionAdapterOfDriverLogsCache;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDriverLogsCache;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDriverLogs;

  public DriverLogsCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDriverLogsCache = new EntityInsertionAdapter<DriverLogsCache>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `driver_log_cache` (`id`,`date`,`logs`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DriverLogsCache value) {
        stmt.bindLong(1, value.id);
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        if (value.logs == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.logs);
        }
      }
    };
    this.__preparedStmtOfUpdateDriverLogsCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE driver_log_cache SET logs = ? WHERE date = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDriverLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM driver_log_cache WHERE date = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDriverLogsCache(final DriverLogsCache driverLogsCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDriverLogsCache.insert(driverLogsCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDriverLogsCache(final String logs, final String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDriverLogsCache.acquire();
    int _argIndex = 1;
    if (logs == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, logs);
    }
    _argIndex = 2;
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDriverLogsCache.release(_stmt);
    }
  }

  @Override
  public void deleteDriverLogs(final String date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDriverLogs.acquire();
    int _argIndex = 1;
    if (date == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDriverLogs.release(_stmt);
    }
  }

  @Override
  public DriverLogsCache fetchDriverLogCache(final String date) {
    final String _sql = "SELECT * FROM driver_log_cache WHERE date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "logs");
      final DriverLogsCache _result;
      if(_cursor.moveToFirst()) {
        _result = new DriverLogsCache();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _result.date = _tmpDate;
        final String _tmpLogs;
        if (_cursor.isNull(_cursorIndexOfLogs)) {
          _tmpLogs = null;
        } else {
          _tmpLogs = _cursor.getString(_cursorIndexOfLogs);
        }
        _result.logs = _tmpLogs;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
