package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.EventStatusBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements EventStatusBufferDao on event_status_buffer. The table has no time column of its own,
 * so the oldest rows are the ones with the lowest id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventStatusBufferDao_Impl implements EventStatusBufferDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventStatusBuffer> __insertionAdapterOfEventStatusBuffer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEventStatusBuffer;

  public EventStatusBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventStatusBuffer = new EntityInsertionAdapter<EventStatusBuffer>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `event_status_buffer` (`id`,`event_id`,`status`,`actual_start_time`,`actual_end_time`,`lat`,`lng`,`load_table_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EventStatusBuffer value) {
        stmt.bindLong(1, value.id);
        if (value.event_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.event_id);
        }
        if (value.status == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.status);
        }
        if (value.actual_start_time == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.actual_start_time);
        }
        if (value.actual_end_time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.actual_end_time);
        }
        stmt.bindDouble(6, value.lat);
        stmt.bindDouble(7, value.lng);
        if (value.load_table_id == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.load_table_id);
        }
      }
    };
    this.__preparedStmtOfDeleteEventStatusBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event_status_buffer WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEventStatusBuffer(final EventStatusBuffer eventStatusBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventStatusBuffer.insert(eventStatusBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EventStatusBuffer fetchEventStatusBufferByEventId(final String event_id) {
    final String _sql = "SELECT * FROM event_status_buffer WHERE event_id = ? ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (event_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, event_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfActualStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_start_time");
      final int _cursorIndexOfActualEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_end_time");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final EventStatusBuffer _result;
      if(_cursor.moveToFirst()) {
        _result = new EventStatusBuffer();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.event_id = _tmpEventId;
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.status = _tmpStatus;
        final String _tmpActualStartTime;
        if (_cursor.isNull(_cursorIndexOfActualStartTime)) {
          _tmpActualStartTime = null;
        } else {
          _tmpActualStartTime = _cursor.getString(_cursorIndexOfActualStartTime);
        }
        _result.actual_start_time = _tmpActualStartTime;
        final String _tmpActualEndTime;
        if (_cursor.isNull(_cursorIndexOfActualEndTime)) {
          _tmpActualEndTime = null;
        } else {
          _tmpActualEndTime = _cursor.getString(_cursorIndexOfActualEndTime);
        }
        _result.actual_end_time = _tmpActualEndTime;
        _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        _result.lng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLoadTableId;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoadTableId = null;
        } else {
          _tmpLoadTableId = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _result.load_table_id = _tmpLoadTableId;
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
  public void deleteEventStatusBuffer(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventStatusBuffer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEventStatusBuffer.release(_stmt);
    }
  }

  @Override
  public List<EventStatusBuffer> fetchPendingEventStatusBuffer() {
    final String _sql = "SELECT * FROM event_status_buffer ORDER BY id LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfActualStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_start_time");
      final int _cursorIndexOfActualEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_end_time");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final List<EventStatusBuffer> _result = new ArrayList<EventStatusBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventStatusBuffer _item;
        _item = new EventStatusBuffer();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.event_id = _tmpEventId;
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.status = _tmpStatus;
        final String _tmpActualStartTime;
        if (_cursor.isNull(_cursorIndexOfActualStartTime)) {
          _tmpActualStartTime = null;
        } else {
          _tmpActualStartTime = _cursor.getString(_cursorIndexOfActualStartTime);
        }
        _item.actual_start_time = _tmpActualStartTime;
        final String _tmpActualEndTime;
        if (_cursor.isNull(_cursorIndexOfActualEndTime)) {
          _tmpActualEndTime = null;
        } else {
          _tmpActualEndTime = _cursor.getString(_cursorIndexOfActualEndTime);
        }
        _item.actual_end_time = _tmpActualEndTime;
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpLoadTableId;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoadTableId = null;
        } else {
          _tmpLoadTableId = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.load_table_id = _tmpLoadTableId;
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
