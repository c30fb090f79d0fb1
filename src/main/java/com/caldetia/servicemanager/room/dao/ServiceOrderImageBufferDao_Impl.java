/*
 * Buffers service-order images with their location, order references and upload URLs until they
 * are processed. insertImageBuffer writes a whole row, or replaces one on a key conflict.
 * fetchPending hands out up to five rows with fewer than five tries and fetchPendingCount counts
 * that same set without the limit. Two lookups return every row for an order number or an order
 * id, whatever its try count. updateServiceOrderImageBuffer rewrites path and edit on rows matched
 * by timestamp, and deleteServiceOrderImagesBuffer removes a row by buffer_id. Each write runs in
 * its own transaction, and reads rebuild each row as a new ServiceOrderImage, partly through
 * setters and partly through public fields.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ServiceOrderImageBufferDao on service_order_image_buffer. An image is identified by
 * its timestamp when it is edited again; the edit column then holds the mark passed in.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderImageBufferDao_Impl implements ServiceOrderImageBufferDao {
  // Runs all queries here and owns the transactions opened by the write methods.
  private final RoomDatabase __db;

  // Binds one ServiceOrderImage to the INSERT below; bind positions must stay in step with its
  // column list.
  private final EntityInsertionAdapter<ServiceOrderImage> __insertionAdapterOfServiceOrderImage;

  // Compiled once and reused; every acquire is paired with a release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceOrderImagesBuffer;

  // Shared update statement keyed on timestamp; see updateServiceOrderImageBuffer for how its four
  // placeholders are filled.
  private final SharedSQLiteStatement __preparedStmtOfUpdateServiceOrderImageBuffer;

  public ServiceOrderImageBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderImage = new EntityInsertionAdapter<ServiceOrderImage>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE deletes and rewrites a row that clashes on a unique or primary key instead of
        // failing. nullif(?, 0) sends a buffer_id of 0 as NULL.
        return "INSERT OR REPLACE INTO `service_order_image_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`title`,`path`,`lat`,`lon`,`timestamp`,`contenttype`,`num_tries`,`load_table_id`,`edit`,`dtdl_order_id`,`code`,`host_url`,`attachment_id`,`url`,`thumb_nail_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderImage value) {
        // buffer_id, title and contenttype are read as fields, while the other values go through
        // getters; either way position n is the nth column named in the INSERT.
        stmt.bindLong(1, value.buffer_id);
        // Each reference value is null-checked so that absent values are stored as NULL, since
        // bindString cannot take null.
        if (value.getService_order_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService_order_id());
        }
        if (value.getService_order_number() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getService_order_number());
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        // lat and lon are bound as doubles with no null branch, so a row always gets numbers here.
        stmt.bindDouble(6, value.getLat());
        stmt.bindDouble(7, value.getLon());
        // The getter is called twice, once for the check and once for the value; a NULL timestamp
        // makes the row unreachable by the timestamp-keyed update.
        if (value.getTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getTimestamp());
        }
        if (value.contenttype == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.contenttype);
        }
        // num_tries is stored exactly as the object holds it; fetchPending only picks the row up
        // while this is below 5.
        stmt.bindLong(10, value.getNum_tries());
        if (value.getLoad_table_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLoad_table_id());
        }
        // edit is the same column the update method later overwrites for rows matched by
        // timestamp.
        if (value.getEdit() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEdit());
        }
        if (value.getDtdl_order_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDtdl_order_id());
        }
        if (value.getCode() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCode());
        }
        if (value.getHost_url() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHost_url());
        }
        if (value.getAttachment_id() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAttachment_id());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUrl());
        }
        if (value.getThumb_nail_url() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThumb_nail_url());
        }
      }
    };
    this.__preparedStmtOfDeleteServiceOrderImagesBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_order_image_buffer WHERE buffer_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateServiceOrderImageBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same timestamp fills both the SET and the WHERE, so the stored timestamp ends up
        // unchanged and only path and edit really change. Every row with that timestamp is
        // updated, and num_tries is left as it was.
        final String _query = "UPDATE service_order_image_buffer set path = ?, timestamp = ?, edit = ? where timestamp = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertImageBuffer(final ServiceOrderImage serviceOrderImage) {
    // Room throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert runs inside the transaction, so an exception skips setTransactionSuccessful and
      // the row is rolled back.
      __insertionAdapterOfServiceOrderImage.insert(serviceOrderImage);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path, committing only if it was marked successful above.
      __db.endTransaction();
    }
  }

  @Override
  public List<ServiceOrderImage> fetchPending() {
    // Returns at most 5 rows with fewer than 5 tries, in no set order. For example, with 12
    // pending rows, three calls return 5, 5 and 2, provided each batch leaves the pending set
    // between calls.
    final String _sql = "SELECT * FROM service_order_image_buffer where num_tries < 5 limit 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once before the loop; a missing column throws here, before
      // any object is built.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfContenttype = CursorUtil.getColumnIndexOrThrow(_cursor, "contenttype");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_nail_url");
      // The list is sized from the cursor's row count; no matching rows give an empty list, not
      // null.
      final List<ServiceOrderImage> _result = new ArrayList<ServiceOrderImage>(_cursor.getCount());
      // moveToNext starts before the first row, so the first call lands on row one and the loop
      // ends after the last row.
      while(_cursor.moveToNext()) {
        final ServiceOrderImage _item;
        _item = new ServiceOrderImage();
        // buffer_id is a primitive read with getInt and no null check, then written to the public
        // field.
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpServiceOrderId;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpServiceOrderId = null;
        } else {
          _tmpServiceOrderId = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        // Text columns are null-checked first, so a NULL column gives a null String instead of
        // whatever getString returns for NULL.
        _item.setService_order_id(_tmpServiceOrderId);
        final String _tmpServiceOrderNumber;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpServiceOrderNumber = null;
        } else {
          _tmpServiceOrderNumber = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.setService_order_number(_tmpServiceOrderNumber);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // title and contenttype are set as public fields, while most other values go through
        // setters, matching how the insert reads them.
        _item.title = _tmpTitle;
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        // lat and lon are read with getDouble and no null check, the counterpart of the insert
        // binding them as plain doubles.
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        // The boxed Long keeps a NULL timestamp as null instead of turning it into 0.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpContenttype;
        if (_cursor.isNull(_cursorIndexOfContenttype)) {
          _tmpContenttype = null;
        } else {
          _tmpContenttype = _cursor.getString(_cursorIndexOfContenttype);
        }
        _item.contenttype = _tmpContenttype;
        // num_tries is copied as stored, so the caller can see how many tries the row has used.
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        final String _tmpLoadTableId;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoadTableId = null;
        } else {
          _tmpLoadTableId = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoadTableId);
        final String _tmpEdit;
        if (_cursor.isNull(_cursorIndexOfEdit)) {
          _tmpEdit = null;
        } else {
          _tmpEdit = _cursor.getString(_cursorIndexOfEdit);
        }
        // The edit mark carries through unchanged, so it reads back whatever the last insert or
        // update stored.
        _item.setEdit(_tmpEdit);
        final String _tmpDtdlOrderId;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdlOrderId = null;
        } else {
          _tmpDtdlOrderId = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdlOrderId);
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        _item.setCode(_tmpCode);
        final String _tmpHostUrl;
        if (_cursor.isNull(_cursorIndexOfHostUrl)) {
          _tmpHostUrl = null;
        } else {
          _tmpHostUrl = _cursor.getString(_cursorIndexOfHostUrl);
        }
        _item.setHost_url(_tmpHostUrl);
        final String _tmpAttachmentId;
        if (_cursor.isNull(_cursorIndexOfAttachmentId)) {
          _tmpAttachmentId = null;
        } else {
          _tmpAttachmentId = _cursor.getString(_cursorIndexOfAttachmentId);
        }
        _item.setAttachment_id(_tmpAttachmentId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumb_nail_url(_tmpThumbNailUrl);
        // Each row becomes a separate new object; objects already returned are not touched when
        // the database changes later.
        _result.add(_item);
      }
      // Returned only after every row is mapped; the finally block still runs after this return.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if the mapping throws, so
      // neither is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteServiceOrderImagesBuffer(final int bufferId) {
    // Same check as the other methods: no blocking call from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceOrderImagesBuffer.acquire();
    int _argIndex = 1;
    // The int id is widened to long; an id with no row deletes nothing and raises no error.
    _stmt.bindLong(_argIndex, bufferId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so the caller is not told whether a row was
      // removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the shared statement is returned even when the
      // delete throws.
      __preparedStmtOfDeleteServiceOrderImagesBuffer.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderImage> fetchServiceOrderImageBufferByOrderNumber(final String service_order_number) {
    // Unlike fetchPending, this has no num_tries filter and no LIMIT, so it returns every row for
    // the order, including rows that have used all 5 tries.
    final String _sql = "SELECT * FROM service_order_image_buffer where service_order_number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null order number is bound as NULL; "= NULL" never matches, so the result is an empty
    // list.
    if (service_order_number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_order_number);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Index lookup and row mapping follow the same steps as fetchPending, so a change to the
      // columns must be made in all three readers.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfContenttype = CursorUtil.getColumnIndexOrThrow(_cursor, "contenttype");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_nail_url");
      // No LIMIT here, so the list size equals the number of rows for the order number.
      final List<ServiceOrderImage> _result = new ArrayList<ServiceOrderImage>(_cursor.getCount());
      // Rows come back in no set order, since the query has no ORDER BY.
      while(_cursor.moveToNext()) {
        final ServiceOrderImage _item;
        _item = new ServiceOrderImage();
        // buffer_id is the key that deleteServiceOrderImagesBuffer takes to remove this row later.
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpServiceOrderId;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpServiceOrderId = null;
        } else {
          _tmpServiceOrderId = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpServiceOrderId);
        final String _tmpServiceOrderNumber;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpServiceOrderNumber = null;
        } else {
          _tmpServiceOrderNumber = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.setService_order_number(_tmpServiceOrderNumber);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.title = _tmpTitle;
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        // path is set through its setter; it is one of the two columns the timestamp-keyed update
        // rewrites.
        _item.setPath(_tmpPath);
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // A NULL timestamp reads back as null, and such a row cannot be targeted by
        // updateServiceOrderImageBuffer.
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpContenttype;
        if (_cursor.isNull(_cursorIndexOfContenttype)) {
          _tmpContenttype = null;
        } else {
          _tmpContenttype = _cursor.getString(_cursorIndexOfContenttype);
        }
        // Set as a public field, as in fetchPending.
        _item.contenttype = _tmpContenttype;
        // Rows here may have num_tries of 5 or more, which fetchPending would skip.
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        final String _tmpLoadTableId;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoadTableId = null;
        } else {
          _tmpLoadTableId = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoadTableId);
        final String _tmpEdit;
        if (_cursor.isNull(_cursorIndexOfEdit)) {
          _tmpEdit = null;
        } else {
          _tmpEdit = _cursor.getString(_cursorIndexOfEdit);
        }
        _item.setEdit(_tmpEdit);
        final String _tmpDtdlOrderId;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdlOrderId = null;
        } else {
          _tmpDtdlOrderId = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdlOrderId);
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        _item.setCode(_tmpCode);
        final String _tmpHostUrl;
        if (_cursor.isNull(_cursorIndexOfHostUrl)) {
          _tmpHostUrl = null;
        } else {
          _tmpHostUrl = _cursor.getString(_cursorIndexOfHostUrl);
        }
        _item.setHost_url(_tmpHostUrl);
        final String _tmpAttachmentId;
        if (_cursor.isNull(_cursorIndexOfAttachmentId)) {
          _tmpAttachmentId = null;
        } else {
          _tmpAttachmentId = _cursor.getString(_cursorIndexOfAttachmentId);
        }
        _item.setAttachment_id(_tmpAttachmentId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumb_nail_url(_tmpThumbNailUrl);
        _result.add(_item);
      }
      // Returned only after every matching row is mapped; an unmatched order number gives an empty
      // list.
      return _result;
    } finally {
      // Closing and releasing happen on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateServiceOrderImageBuffer(final String path, final long timestamp, final String edit) {
    __db.assertNotSuspendingTransaction();
    // Reuses the compiled update statement if no other caller holds it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServiceOrderImageBuffer.acquire();
    // Placeholders are filled in SQL order: path 1, new timestamp 2, edit 3, lookup timestamp 4.
    int _argIndex = 1;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    _argIndex = 2;
    // The timestamp argument fills the SET value, so the stored timestamp stays as it was.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    if (edit == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, edit);
    }
    _argIndex = 4;
    // The same timestamp fills the WHERE, so every row carrying it is changed, and none if no row
    // does.
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // The number of rows changed is discarded; a timestamp with no match is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is not reused while this call still holds
      // it.
      __preparedStmtOfUpdateServiceOrderImageBuffer.release(_stmt);
    }
  }

  @Override
  public long fetchPendingCount() {
    // Counts the rows fetchPending could return, without its limit of 5, e.g. 12 here while one
    // fetchPending call returns 5.
    final String _sql = "SELECT COUNT(*) FROM service_order_image_buffer where num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT yields one row, so the 0 branch only covers a cursor with no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      // Returned as a long, so large counts do not have to fit an int.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceOrderImage> fetchServiceOrderImageBufferByOrderId(final String service_order_id) {
    // Matches on service_order_id with no try filter or limit, returning every row for that order
    // id.
    final String _sql = "SELECT * FROM service_order_image_buffer where service_order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null order id binds as NULL and matches no row, so the list comes back empty.
    if (service_order_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_order_id);
    }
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
      final int _cursorIndexOfContenttype = CursorUtil.getColumnIndexOrThrow(_cursor, "contenttype");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfLoadTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "load_table_id");
      final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "edit");
      final int _cursorIndexOfDtdlOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "dtdl_order_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "host_url");
      final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfThumbNailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_nail_url");
      // Sized from the row count; with no matching rows the list is empty.
      final List<ServiceOrderImage> _result = new ArrayList<ServiceOrderImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderImage _item;
        _item = new ServiceOrderImage();
        _item.buffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        final String _tmpServiceOrderId;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpServiceOrderId = null;
        } else {
          _tmpServiceOrderId = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpServiceOrderId);
        final String _tmpServiceOrderNumber;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpServiceOrderNumber = null;
        } else {
          _tmpServiceOrderNumber = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.setService_order_number(_tmpServiceOrderNumber);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.title = _tmpTitle;
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // Stored through the setter as a possibly null Long, as in the other two readers.
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpContenttype;
        if (_cursor.isNull(_cursorIndexOfContenttype)) {
          _tmpContenttype = null;
        } else {
          _tmpContenttype = _cursor.getString(_cursorIndexOfContenttype);
        }
        _item.contenttype = _tmpContenttype;
        _item.setNum_tries(_cursor.getInt(_cursorIndexOfNumTries));
        final String _tmpLoadTableId;
        if (_cursor.isNull(_cursorIndexOfLoadTableId)) {
          _tmpLoadTableId = null;
        } else {
          _tmpLoadTableId = _cursor.getString(_cursorIndexOfLoadTableId);
        }
        _item.setLoad_table_id(_tmpLoadTableId);
        final String _tmpEdit;
        if (_cursor.isNull(_cursorIndexOfEdit)) {
          _tmpEdit = null;
        } else {
          _tmpEdit = _cursor.getString(_cursorIndexOfEdit);
        }
        // The edit mark set by the last update is returned as stored, or null if never set.
        _item.setEdit(_tmpEdit);
        final String _tmpDtdlOrderId;
        if (_cursor.isNull(_cursorIndexOfDtdlOrderId)) {
          _tmpDtdlOrderId = null;
        } else {
          _tmpDtdlOrderId = _cursor.getString(_cursorIndexOfDtdlOrderId);
        }
        _item.setDtdl_order_id(_tmpDtdlOrderId);
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        _item.setCode(_tmpCode);
        final String _tmpHostUrl;
        if (_cursor.isNull(_cursorIndexOfHostUrl)) {
          _tmpHostUrl = null;
        } else {
          _tmpHostUrl = _cursor.getString(_cursorIndexOfHostUrl);
        }
        _item.setHost_url(_tmpHostUrl);
        final String _tmpAttachmentId;
        if (_cursor.isNull(_cursorIndexOfAttachmentId)) {
          _tmpAttachmentId = null;
        } else {
          _tmpAttachmentId = _cursor.getString(_cursorIndexOfAttachmentId);
        }
        _item.setAttachment_id(_tmpAttachmentId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpThumbNailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbNailUrl)) {
          _tmpThumbNailUrl = null;
        } else {
          _tmpThumbNailUrl = _cursor.getString(_cursorIndexOfThumbNailUrl);
        }
        _item.setThumb_nail_url(_tmpThumbNailUrl);
        // Each matching row adds one new object, with no duplicate check across rows.
        _result.add(_item);
      }
      // Returned after all rows are mapped; the finally block still closes the cursor.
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
