/*
 * Stores, deletes and reads ServiceOrderDoc rows in the service_order_docs_buffer table of a Room
 * database. The constructor builds one insertion adapter and one shared delete statement, both
 * tied to the same database. Each insert, delete and fetch method first checks that no suspending
 * transaction blocks the call. Writes run inside their own transaction. Reads bind their argument,
 * run the query, copy each cursor row into a new ServiceOrderDoc by column name, and release the
 * cursor and query in a finally block. fetchPending and fetchPendingCount share the num_tries < 5
 * filter, so the count matches the list size when no write happens between the two calls.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderDoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings(value = { "unchecked", "deprecation" })
public final class ServiceOrderDocBufferDao_Impl implements ServiceOrderDocBufferDao {
  // Database that every statement and query runs against; its beginTransaction and endTransaction
  // calls wrap both writes.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement that insertDOcBuffer uses; the statement text
  // is created once and reused for each insert.
  private final EntityInsertionAdapter<ServiceOrderDoc> __insertionAdapterOfServiceOrderDoc;

  // Reusable DELETE statement; deleteServiceOrderDocsBuffer acquires it for each call and must
  // hand it back through release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderDocsBuffer;

  public ServiceOrderDocBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderDoc = new EntityInsertionAdapter<ServiceOrderDoc>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a buffer_id of 0 into NULL so the database assigns the key. Any other value
        // is inserted as given, and a clash with an existing row replaces that row.
        return "INSERT OR REPLACE INTO `service_order_docs_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`title`,`path`,`lat`,`lon`,`timestamp`,`num_tries`,`host_url`,`attachment_id`,`url`,`thumb_nail_url`,`contentType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the 14 fields in the same order as the column list above, so a column added or moved
      // there needs its index changed here too. Object fields get an explicit NULL when null;
      // buffer_id, lat, lon and num_tries are bound with no null check.
      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderDoc value) {
        // Example of the replace path: re-inserting a doc that was fetched with buffer_id 7 and
        // has num_tries raised to 3 overwrites row 7 instead of adding a second row.
        stmt.bindLong(1, value.buffer_id);
        if (value.service_order_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.service_order_id);
        }
        if (value.service_order_number == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.service_order_number);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        if (value.path == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.path);
        }
        // lat and lon have no null branch, so each stored row carries a number in both columns.
        stmt.bindDouble(6, value.lat);
        stmt.bindDouble(7, value.lon);
        // timestamp is the one numeric field that may be absent, and it is then stored as NULL
        // rather than as a number.
        if (value.timestamp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.timestamp);
        }
        // num_tries is the retry count that fetchPending and fetchPendingCount compare against 5.
        stmt.bindLong(9, value.num_tries);
        if (value.host_url == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.host_url);
        }
        if (value.attachment_id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.attachment_id);
        }
        if (value.url == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.url);
        }
        if (value.thumb_nail_url == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.thumb_nail_url);
        }
        if (value.contentType == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.contentType);
        }
      }
    };
    // The ? is bound on each call, so one compiled statement serves deletes for any buffer_id.
    this.__preparedStmtOfDeleteServiceOrderDocsBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_docs_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertDOcBuffer(final ServiceOrderDoc doc) {
    // Room check that rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfServiceOrderDoc.insert(doc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceOrderDocsBuffer(final int bufferId) {
    __db.assertNotSuspendingTransaction();
    // The statement handed out here must go back through release in the outer finally, even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderDocsBuffer.acquire();
    int _argIndex = 1;
    // bufferId is widened from int to long for binding; an id with no matching row deletes nothing
    // and raises no error.
    _stmt.bindLong(_argIndex, bufferId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteServiceOrderDocsBuffer.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderDoc> fetchServiceOrderDocBufferByOrderNumber(final String order_number) {
    // Sorted by buffer_id descending, so rows with higher ids, normally the later inserts, come
    // first.
    final String _sql = "select * from service_order_docs_buffer where service_order_number = ? ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null order_number binds NULL, and since "= NULL" is never true in SQL, the result is then
    // an empty list, not the rows whose number is null.
    if (order_number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order_number);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read outside any transaction and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_nail_url");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      // Sized from the row count; no matching rows gives an empty list, never null.
      final List<ServiceOrderDoc> _result = new ArrayList<ServiceOrderDoc>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderDoc _item;
        _item = new ServiceOrderDoc();
        // buffer_id, lat, lon and num_tries are read without a null check, matching how bind
        // writes them.
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _item.service_order_id = null;
        } else {
          _item.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _item.service_order_number = null;
        } else {
          _item.service_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        // timestamp is checked for NULL first so that a missing value comes back as null rather
        // than as a number.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfHostUrl)) {
          _item.host_url = null;
        } else {
          _item.host_url = _cursor.getString(_cursorIndexOfHostUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentId)) {
          _item.attachment_id = null;
        } else {
          _item.attachment_id = _cursor.getString(_cursorIndexOfAttachmentId);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _item.thumb_nail_url = null;
        } else {
          _item.thumb_nail_url = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.contentType = null;
        } else {
          _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are released even when mapping throws; the query object goes back to a shared pool
      // and must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderDoc> fetchPending() {
    // Rows are capped by retry count: a row with num_tries 4 is listed, one with 5 stays in the
    // table but is no longer returned.
    final String _sql = "select * from service_order_docs_buffer where num_tries < 5 ORDER BY buffer_id DESC";
    // No arguments are bound, so the query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_nail_url");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      // Sized from the row count; an empty table yields an empty list.
      final List<ServiceOrderDoc> _result = new ArrayList<ServiceOrderDoc>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderDoc _item;
        _item = new ServiceOrderDoc();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _item.service_order_id = null;
        } else {
          _item.service_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _item.service_order_number = null;
        } else {
          _item.service_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lon = _cursor.getDouble(_cursorIndexOfLon);
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
        if (_cursor.isNull(_cursorIndexOfHostUrl)) {
          _item.host_url = null;
        } else {
          _item.host_url = _cursor.getString(_cursorIndexOfHostUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentId)) {
          _item.attachment_id = null;
        } else {
          _item.attachment_id = _cursor.getString(_cursorIndexOfAttachmentId);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _item.thumb_nail_url = null;
        } else {
          _item.thumb_nail_url = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.contentType = null;
        } else {
          _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // This counts only rows with num_tries below 5, matching the rows fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_docs_buffer where num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) without GROUP BY returns exactly one row, so the 0 fallback only covers a cursor
      // with no rows at all.
      if (_cursor.moveToFirst()) {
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

  // Lists the type converters this DAO needs; the list is empty because every field maps straight
  // to a column type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
