/*
 * Keeps survey answers for service orders in the service_order_survey_buffer table through Room,
 * with coordinates, a timestamp, a try count, a signature URL and an image id. Inserts use an
 * insertion adapter and deletes use a shared prepared statement, both built once in the
 * constructor on the same RoomDatabase. Each write runs in its own transaction, which is marked
 * successful only after the statement returns normally. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, copy each cursor row field by field into a new ServiceOrderSurveyBuffer, and
 * always close the cursor and release the query. fetchPending returns rows newest first.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ServiceOrderSurveyBufferDao; every method works through __db, so all
 * writes and queries use that one database and its transactions.
 */
public final class ServiceOrderSurveyBufferDao_Impl implements ServiceOrderSurveyBufferDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it holds the INSERT text and binds one entity per
   * call.
   */
  private final EntityInsertionAdapter<ServiceOrderSurveyBuffer> __insertionAdapterOfServiceOrderSurveyBuffer;

  /**
   * Shared delete-by-id statement; each acquire must be paired with a release so that later calls
   * can reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSurveyRatingsBuffer;

  public ServiceOrderSurveyBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderSurveyBuffer = new EntityInsertionAdapter<ServiceOrderSurveyBuffer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a buffer_id of 0 into NULL, so a new entity with id 0 lets the
        // database choose the key when buffer_id is an integer primary key, while an id of 7 is
        // stored as 7. OR ABORT makes a conflicting key throw instead of replacing the existing
        // row.
        return "INSERT OR ABORT INTO `service_order_survey_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`answers`,`lat`,`lon`,`timestamp`,`num_tries`,`signature_url`,`image_id_in_device`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderSurveyBuffer value) {
        // Indices 1 to 10 follow the column order in the INSERT above; reordering either side
        // would store values in the wrong columns.
        stmt.bindLong(1, value.getBuffer_id());
        // Nullable strings are bound as SQL NULL, because bindString rejects a null argument.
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
        if (value.getAnswers() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAnswers());
        }
        // Primitive fields cannot be null, so they are bound directly.
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLon());
        stmt.bindLong(7, value.getTimestamp());
        stmt.bindLong(8, value.getNum_tries());
        if (value.getSignature_url() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSignature_url());
        }
        if (value.getImage_id_in_device() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImage_id_in_device());
        }
      }
    };
    this.__preparedStmtOfDeleteSurveyRatingsBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only the row whose buffer_id equals the bound value; an unknown id deletes
        // nothing and raises no error.
        final String _query = "Delete from service_order_survey_buffer where buffer_id =?";
        return _query;
      }
    };
  }

  @Override
  public void insertRatings(final ServiceOrderSurveyBuffer serviceOrderSurveyBuffer) {
    // Throws if a suspending transaction holds the database. setTransactionSuccessful is reached
    // only if insert returns normally, so a failed or conflicting insert is rolled back when
    // endTransaction runs in finally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfServiceOrderSurveyBuffer.insert(serviceOrderSurveyBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isSurveyPending(final String service_order_number, final String service_order_id) {
    // Runs the interface's default isSurveyPending body inside one transaction, so everything it
    // reads sees a single state. The result is returned only after the transaction is marked
    // successful, and endTransaction in finally closes the transaction on both paths.
    __db.beginTransaction();
    try {
      boolean _result = ServiceOrderSurveyBufferDao.DefaultImpls.isSurveyPending(ServiceOrderSurveyBufferDao_Impl.this, service_order_number, service_order_id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSurveyRatingsBuffer(final int id) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the statement goes
    // back to the shared slot even when the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSurveyRatingsBuffer.acquire();
    int _argIndex = 1;
    // Any int is accepted, including 0 or a negative value; an id with no row simply matches
    // nothing.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSurveyRatingsBuffer.release(_stmt);
    }
  }

  @Override
  public List<ServiceOrderSurveyBuffer> fetchSurveyList(final String service_order_number,
      final String service_order_id) {
    // A null argument is bound as NULL, and NULL = NULL is not true in SQL, so such a call returns
    // an empty list rather than the rows whose column is null.
    final String _sql = "select * from service_order_survey_buffer where service_order_number =? and service_order_id =?";
    // Taken from Room's query pool with room for 2 arguments; release in the finally block returns
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (service_order_number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_order_number);
    }
    _argIndex = 2;
    if (service_order_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, service_order_id);
    }
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor, so rows are read from the live cursor before it is
    // closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // before any row is read.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_url");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id_in_device");
      // Sized from the row count, so the list does not grow while rows are appended; no matching
      // rows gives an empty list, never null.
      final List<ServiceOrderSurveyBuffer> _result = new ArrayList<ServiceOrderSurveyBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderSurveyBuffer _item;
        _item = new ServiceOrderSurveyBuffer();
        final int _tmpBuffer_id;
        _tmpBuffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        _item.setBuffer_id(_tmpBuffer_id);
        final String _tmpService_order_id;
        // String columns keep NULL as null on the entity instead of turning it into an empty
        // string.
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpService_order_id);
        final String _tmpService_order_number;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpService_order_number = null;
        } else {
          _tmpService_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.setService_order_number(_tmpService_order_number);
        final String _tmpAnswers;
        if (_cursor.isNull(_cursorIndexOfAnswers)) {
          _tmpAnswers = null;
        } else {
          _tmpAnswers = _cursor.getString(_cursorIndexOfAnswers);
        }
        _item.setAnswers(_tmpAnswers);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        _item.setLon(_tmpLon);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpNum_tries;
        _tmpNum_tries = _cursor.getInt(_cursorIndexOfNumTries);
        _item.setNum_tries(_tmpNum_tries);
        final String _tmpSignature_url;
        if (_cursor.isNull(_cursorIndexOfSignatureUrl)) {
          _tmpSignature_url = null;
        } else {
          _tmpSignature_url = _cursor.getString(_cursorIndexOfSignatureUrl);
        }
        _item.setSignature_url(_tmpSignature_url);
        final String _tmpImage_id_in_device;
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _tmpImage_id_in_device = null;
        } else {
          _tmpImage_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        _item.setImage_id_in_device(_tmpImage_id_in_device);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, whether the method returns
      // normally or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_survey_buffer where num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row even for an empty table, so the 0 branch guards only against a
      // cursor with no rows.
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
  public List<ServiceOrderSurveyBuffer> fetchPending() {
    // A row with num_tries 4 is included and one with 5 is not. ORDER BY buffer_id DESC puts the
    // highest ids first, so ids 3, 9 and 5 come back as 9, 5, 3.
    final String _sql = "select * from service_order_survey_buffer where num_tries < 5 ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_url");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id_in_device");
      final List<ServiceOrderSurveyBuffer> _result = new ArrayList<ServiceOrderSurveyBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderSurveyBuffer _item;
        _item = new ServiceOrderSurveyBuffer();
        final int _tmpBuffer_id;
        _tmpBuffer_id = _cursor.getInt(_cursorIndexOfBufferId);
        _item.setBuffer_id(_tmpBuffer_id);
        final String _tmpService_order_id;
        if (_cursor.isNull(_cursorIndexOfServiceOrderId)) {
          _tmpService_order_id = null;
        } else {
          _tmpService_order_id = _cursor.getString(_cursorIndexOfServiceOrderId);
        }
        _item.setService_order_id(_tmpService_order_id);
        final String _tmpService_order_number;
        if (_cursor.isNull(_cursorIndexOfServiceOrderNumber)) {
          _tmpService_order_number = null;
        } else {
          _tmpService_order_number = _cursor.getString(_cursorIndexOfServiceOrderNumber);
        }
        _item.setService_order_number(_tmpService_order_number);
        final String _tmpAnswers;
        if (_cursor.isNull(_cursorIndexOfAnswers)) {
          _tmpAnswers = null;
        } else {
          _tmpAnswers = _cursor.getString(_cursorIndexOfAnswers);
        }
        _item.setAnswers(_tmpAnswers);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLon;
        _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
        _item.setLon(_tmpLon);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpNum_tries;
        _tmpNum_tries = _cursor.getInt(_cursorIndexOfNumTries);
        _item.setNum_tries(_tmpNum_tries);
        final String _tmpSignature_url;
        if (_cursor.isNull(_cursorIndexOfSignatureUrl)) {
          _tmpSignature_url = null;
        } else {
          _tmpSignature_url = _cursor.getString(_cursorIndexOfSignatureUrl);
        }
        _item.setSignature_url(_tmpSignature_url);
        final String _tmpImage_id_in_device;
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _tmpImage_id_in_device = null;
        } else {
          _tmpImage_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        _item.setImage_id_in_device(_tmpImage_id_in_device);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every mapped field is a primitive or a String, so no type converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
