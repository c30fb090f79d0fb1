/*
 * Stores instant messages in a local SQLite table through Room and serves them for batch reads,
 * time-range listing, duplicate checks and cleanup. The constructor builds one insert adapter and
 * three reusable delete statements, by time range, for all rows and by one id, on the shared
 * RoomDatabase. Reads bind their arguments into a pooled query and map each row field by field,
 * with null checks for Strings and Longs. They release the cursor and query in finally blocks.
 * getExistingRecordCount and isMessageExistsInDb count matching rows and so can be used to check
 * for a stored message before insertInstantMessage.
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

import com.caldetia.servicemanager.room.entity.InstantMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements InstantMessageDao on instant_message, the local message store. The message time is
 * the timestamp column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InstantMessageDao_Impl implements InstantMessageDao {
  private final RoomDatabase __db;

  // Binds all 14 columns of a message; the compiled INSERT is reused for each insert.
  private final EntityInsertionAdapter<InstantMessage> __insertionAdapterOfInstantMessage;

  // DELETE over a timestamp range, used by the two-argument deleteInstantMessages.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInstantMessages;

  // DELETE of every row; the _1 suffix tells it apart from the range statement behind the method
  // of the same name.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInstantMessages_1;

  // DELETE of one row by id, used by deleteInstantMessage.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInstantMessage;

  public InstantMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstantMessage = new EntityInsertionAdapter<InstantMessage>(__db) {
      @Override
      protected String createQuery() {
        // Fourteen placeholders matching the column list; an id of 0 is sent as NULL through
        // nullif, and OR REPLACE overwrites a row that clashes on a unique constraint instead of
        // failing.
        return "INSERT OR REPLACE INTO `instant_message` (`id`,`message_id`,`content`,`lat`,`lng`,`timestamp`,`user_id`,`sender`,`message_event_type`,`source`,`message_type`,`extra_data`,`priority`,`created_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, InstantMessage value) {
        // Index numbers must track the column order in the query, with 1 for id and 14 for
        // created_time.
        stmt.bindLong(1, value.id);
        if (value.messageId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        stmt.bindDouble(4, value.lat);
        stmt.bindDouble(5, value.lng);
        // timestamp is a Long; null binds NULL, and a row stored that way is never matched by the
        // BETWEEN queries.
        if (value.timestamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.timestamp);
        }
        if (value.userId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userId);
        }
        if (value.sender == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.sender);
        }
        if (value.messageEventType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.messageEventType);
        }
        // source is a boolean stored as an integer: true becomes 1 and false becomes 0.
        final int _tmp;
        _tmp = value.source ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.message_type == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.message_type);
        }
        if (value.extra_data == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.extra_data);
        }
        if (value.priority == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.priority);
        }
        // createdTime is stored as text in its own column, apart from the numeric timestamp.
        if (value.createdTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.createdTime);
        }
      }
    };
    this.__preparedStmtOfDeleteInstantMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // BETWEEN includes both ends of the range.
        final String _query = "DELETE FROM instant_message WHERE timestamp between ? and ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInstantMessages_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM instant_message";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInstantMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM instant_message WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertInstantMessage(final InstantMessage instantMessage) {
    // Room rejects this blocking call when the thread is inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInstantMessage.insert(instantMessage);
      // Reached only if the insert did not throw; otherwise endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InstantMessage> fetchPending() {
    // Up to 10 rows in no set order, since there is no ORDER BY; with 30 rows stored, SQLite
    // decides which 10 are returned.
    final String _sql = "SELECT * FROM instant_message LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column is looked up by name once; a column absent from the result throws before any
      // row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
      // Sized to the row count; an empty table gives an empty list.
      final List<InstantMessage> _result = new ArrayList<InstantMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InstantMessage _item;
        _item = new InstantMessage();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _item.messageId = _tmpMessageId;
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.content = _tmpContent;
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        // timestamp is read as a Long only when not NULL, so a missing time stays null.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.userId = _tmpUserId;
        final String _tmpSender;
        if (_cursor.isNull(_cursorIndexOfSender)) {
          _tmpSender = null;
        } else {
          _tmpSender = _cursor.getString(_cursorIndexOfSender);
        }
        _item.sender = _tmpSender;
        final String _tmpMessageEventType;
        if (_cursor.isNull(_cursorIndexOfMessageEventType)) {
          _tmpMessageEventType = null;
        } else {
          _tmpMessageEventType = _cursor.getString(_cursorIndexOfMessageEventType);
        }
        _item.messageEventType = _tmpMessageEventType;
        final int _tmp;
        // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfSource);
        _item.source = _tmp != 0;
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
        final String _tmpCreatedTime;
        // created_time is text, so a NULL there stays null instead of becoming a string.
        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
          _tmpCreatedTime = null;
        } else {
          _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
        }
        _item.createdTime = _tmpCreatedTime;
        _result.add(_item);
      }
      // The list is in the order SQLite produced the rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InstantMessage> fetchInstantMessages(final Long startDay, final Long endDay) {
    final String _sql = "SELECT * FROM instant_message WHERE timestamp between ? and ? ORDER BY timestamp desc";
    // Two argument slots, matching the two placeholders in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null bound is bound as SQL NULL, and a comparison with NULL is never true, so either bound
    // being null makes the query return an empty list.
    if (startDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startDay);
    }
    _argIndex = 2;
    if (endDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endDay);
    }
    __db.assertNotSuspendingTransaction();
    // Runs after both bounds are bound. Example: startDay 1000 and endDay 2000 return rows stamped
    // 1000 through 2000, with the 2000 row first; if startDay is above endDay nothing matches.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfMessageEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
      // Sized to the row count; no match gives an empty list.
      final List<InstantMessage> _result = new ArrayList<InstantMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InstantMessage _item;
        _item = new InstantMessage();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _item.messageId = _tmpMessageId;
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
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.userId = _tmpUserId;
        final String _tmpSender;
        if (_cursor.isNull(_cursorIndexOfSender)) {
          _tmpSender = null;
        } else {
          _tmpSender = _cursor.getString(_cursorIndexOfSender);
        }
        _item.sender = _tmpSender;
        final String _tmpMessageEventType;
        if (_cursor.isNull(_cursorIndexOfMessageEventType)) {
          _tmpMessageEventType = null;
        } else {
          _tmpMessageEventType = _cursor.getString(_cursorIndexOfMessageEventType);
        }
        _item.messageEventType = _tmpMessageEventType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSource);
        // Any nonzero stored value reads as true, as in fetchPending.
        _item.source = _tmp != 0;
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
        final String _tmpCreatedTime;
        if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
          _tmpCreatedTime = null;
        } else {
          _tmpCreatedTime = _cursor.getString(_cursorIndexOfCreatedTime);
        }
        _item.createdTime = _tmpCreatedTime;
        _result.add(_item);
      }
      // Newest first, in the order set by ORDER BY timestamp desc.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteInstantMessages(final long startDay, final long endDay) {
    // Room rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInstantMessages.acquire();
    int _argIndex = 1;
    // Both bounds are primitives here, so unlike fetchInstantMessages neither can be null; rows
    // with a NULL timestamp are never removed by this range.
    _stmt.bindLong(_argIndex, startDay);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, endDay);
    __db.beginTransaction();
    try {
      // Deletes every row stamped from startDay through endDay, both included; an empty range or
      // startDay above endDay deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the shared statement is released.
      __db.endTransaction();
      __preparedStmtOfDeleteInstantMessages.release(_stmt);
    }
  }

  @Override
  public void deleteInstantMessages() {
    __db.assertNotSuspendingTransaction();
    // The statement takes no arguments, so nothing is bound before it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInstantMessages_1.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table, including rows fetchPending has not returned yet.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInstantMessages_1.release(_stmt);
    }
  }

  @Override
  public void deleteInstantMessage(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInstantMessage.acquire();
    int _argIndex = 1;
    // The int id is bound into the shared statement held until the finally block.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no row deletes nothing; the affected-row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInstantMessage.release(_stmt);
    }
  }

  @Override
  public int getExistingRecordCount(final long timestamp, final String content, final String message_id) {
    // All three values must match exactly. content = NULL and message_id = NULL are never true in
    // SQL, so a null for either gives 0 even when a stored row also holds NULL there.
    final String _sql = "SELECT COUNT(*) FROM instant_message WHERE timestamp = ? AND content = ? AND message_id = ?";
    // Three argument slots, one per placeholder, bound in the same order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // timestamp is a primitive here and always binds a number.
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    if (content == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, content);
    }
    _argIndex = 3;
    if (message_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, message_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always produces one row; the 0 branch only covers an empty cursor.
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
  public long fetchPendingCount() {
    // Counts every row, not the 10 that fetchPending is limited to; with 25 stored it returns 25.
    final String _sql = "SELECT COUNT(*) FROM instant_message";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) gives one row, so the 0 fallback applies only to an empty cursor.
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

  @Override
  public int isMessageExistsInDb(final String messageId) {
    // Returns a count, not a flag: 0 when the id is absent and 2 when two rows share it.
    final String _sql = "SELECT COUNT(*) FROM instant_message WHERE message_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messageId binds NULL, and message_id = NULL is never true, so the result is 0.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Same single-row COUNT(*) read as the other count queries, with 0 as the fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query so a later acquire can reuse it.
      _statement.release();
    }
  }

  // The boolean source column is converted inline, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
