package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.DriverLogsEmailLaterBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements DriverLogsEmailLaterBufferDao on driver_log_email_later_buffer. A row stays until its
 * email is deleted, so every stored row is pending.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DriverLogsEmailLaterBufferDao_Impl implements DriverLogsEmailLaterBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DriverLogsEmailLaterBuffer> __insertionAdapterOfDriverLogsEmailLaterBuffer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDriverLogsEmailLaterBuffer;

  public DriverLogsEmailLaterBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDriverLogsEmailLaterBuffer = new EntityInsertionAdapter<DriverLogsEmailLaterBuffer>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `driver_log_email_later_buffer` (`id`,`email`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DriverLogsEmailLaterBuffer value) {
        stmt.bindLong(1, value.id);
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
      }
    };
    this.__preparedStmtOfDeleteDriverLogsEmailLaterBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM driver_log_email_later_buffer WHERE email = ?";
        return _query;
      }
    };
  }

  @Override
  public void saveDriverLogsEmailLaterInBuffer(final DriverLogsEmailLaterBuffer driverLogsEmailLaterBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDriverLogsEmailLaterBuffer.insert(driverLogsEmailLaterBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDriverLogsEmailLaterBuffer(final String email) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDriverLogsEmailLaterBuffer.acquire();
    int _argIndex = 1;
    if (email == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDriverLogsEmailLaterBuffer.release(_stmt);
    }
  }

  @Override
  public List<DriverLogsEmailLaterBuffer> fetchPendingDriverLogsEmailLater() {
    final String _sql = "SELECT * FROM driver_log_email_later_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final List<DriverLogsEmailLaterBuffer> _result = new ArrayList<DriverLogsEmailLaterBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DriverLogsEmailLaterBuffer _item;
        _item = new DriverLogsEmailLaterBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.email = _tmpEmail;
        _result.add(_item);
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
