/*
 * Keeps queued outgoing messages, with position, type, extra data and priority, in a local SQLite
 * table through Room. insertInstantMessageBuffer queues one message, and fetchPending returns the
 * ten with the lowest timestamps. fetchPendingCount counts the whole queue, and
 * deleteInstantMessageBuffer removes one message by id. The constructor prepares one insert
 * adapter and one reusable delete statement on the shared RoomDatabase. Writes are wrapped in
 * transactions, and reads close their cursor and release their pooled query in finally blocks.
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

import com.caldetia.servicemanager.room.entity.InstantMessageBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements InstantMessageBufferDao on instant_message_buffer: outgoing messages, deleted once
 * sent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InstantMessageBufferDao_Impl implements InstantMessageBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InstantMessageBuffer> __insertionAdapterOfInstantMessageBuffer;

  // Shared compiled DELETE by id, acquired and released around each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInstantMessageBuffer;

  public InstantMessageBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstantMessageBuffer = new EntityInsertionAdapter<InstantMessageBuffer>(__db) {
      @Override
      protected String createQuery() {
        // Eight placeholders in column order; nullif(?, 0) turns an id of 0 into NULL, and OR
        // REPLACE overwrites a row that clashes on a unique constraint.
        return "INSERT OR REPLACE INTO `instant_message_buffer` (`id`,`content`,`lat`,`lng`,`timestamp`,`message_type`,`extra_data`,`priority`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, InstantMessageBuffer value) {
        stmt.bindLong(1, value.id);
        // Every String and Long field binds SQL NULL when null; only lat and lng are primitives.
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        stmt.bindDouble(3, value.lat);
        stmt.bindDouble(4, value.lng);
        // A null timestamp is stored as NULL, which puts that row at the front of fetchPending's
        // ordering.
        if (value.timestamp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.timestamp);
        }
        if (value.message_type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.message_type);
        }
        if (value.extra_data == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.extra_data);
        }
        if (value.priority == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.priority);
        }
      }
    };
    this.__preparedStmtOfDeleteInstantMessageBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM instant_message_buffer WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertInstantMessageBuffer(final InstantMessageBuffer instantMessageBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The generated id is not returned, so a caller gets no id for the new row from this method.
      __insertionAdapterOfInstantMessageBuffer.insert(instantMessageBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteInstantMessageBuffer(final int id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound into the shared statement, which the finally block releases.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInstantMessageBuffer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released, so release follows the commit or
      // rollback.
      __db.endTransaction();
      __preparedStmtOfDeleteInstantMessageBuffer.release(_stmt);
    }
  }

  @Override
  public List<InstantMessageBuffer> fetchPending() {
    // Lowest timestamp first, at most 10 rows. SQLite sorts NULL before any number in ascending
    // order. Example: timestamps 300, NULL and 100 come back as NULL, 100, 300.
    final String _sql = "SELECT * FROM instant_message_buffer ORDER BY timestamp LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by name once; a column missing from the result throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      // Sized to the row count; no rows gives an empty list.
      final List<InstantMessageBuffer> _result = new ArrayList<InstantMessageBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InstantMessageBuffer _item;
        _item = new InstantMessageBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.content = _tmpContent;
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        final Long _tmpTimestamp;
        // A NULL timestamp stays null instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        final String _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
        }
        _item.message_type = _tmpMessageType;
        final String _tmpExtraData;
        if (_cursor.isNull(_cursorIndexOfExtraData)) {
          _tmpExtraData = null;
        } else {
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        }
        _item.extra_data = _tmpExtraData;
        final String _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        }
        _item.priority = _tmpPriority;
        _result.add(_item);
      }
      // Rows are added in cursor order, so the timestamp ordering from the query is kept.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // Counts every row, not only the ten fetchPending returns; with 25 queued it returns 25.
    final String _sql = "SELECT COUNT(*) FROM instant_message_buffer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) always produces one row; the 0 branch only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No field needs a type converter, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
