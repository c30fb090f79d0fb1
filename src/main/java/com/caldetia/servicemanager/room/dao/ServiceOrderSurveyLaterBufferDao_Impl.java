/*
 * Keeps rows of service order id, order number, coordinates, timestamp, try count and email in the
 * service_order_survey_later_buffer table through Room. Inserts use an insertion adapter and
 * deletes use a shared prepared statement, both built once in the constructor on the same
 * RoomDatabase. Each write runs in its own transaction that commits only when the statement
 * returns normally. Queries bind their arguments into pooled RoomSQLiteQuery objects, copy each
 * cursor row into a new ServiceOrderSurveyLaterBuffer, and close the cursor and release the query
 * in finally blocks. fetchPending lists rows with fewer than 5 tries, highest id first.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyLaterBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ServiceOrderSurveyLaterBufferDao; the adapter, the delete statement and
 * every query work through the one __db handle.
 */
public final class ServiceOrderSurveyLaterBufferDao_Impl implements ServiceOrderSurveyLaterBufferDao {
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for every insert, binding one entity per call.
   */
  private final EntityInsertionAdapter<ServiceOrderSurveyLaterBuffer> __insertionAdapterOfServiceOrderSurveyLaterBuffer;

  /**
   * Reusable delete-by-id statement; every acquire is matched by a release in
   * deleteSurveyLaterBuffer.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSurveyLaterBuffer;

  public ServiceOrderSurveyLaterBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceOrderSurveyLaterBuffer = new EntityInsertionAdapter<ServiceOrderSurveyLaterBuffer>(__db) {
      @Override
      protected String createQuery() {
        // A buffer_id of 0 becomes NULL through nullif, so the database picks the key when
        // buffer_id is an integer primary key, while a nonzero id such as 12 is stored as given.
        // OR ABORT makes a key conflict throw rather than overwrite the stored row.
        return "INSERT OR ABORT INTO `service_order_survey_later_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`lat`,`lon`,`timestamp`,`num_tries`,`email`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceOrderSurveyLaterBuffer value) {
        // Positions 1 to 8 match the column list in the INSERT; changing the order on one side
        // only would store values in the wrong columns.
        stmt.bindLong(1, value.getBuffer_id());
        // Null strings are bound as SQL NULL, since bindString does not accept null.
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
        // lat, lon, timestamp and num_tries are primitives and are bound without a null check.
        stmt.bindDouble(4, value.getLat());
        stmt.bindDouble(5, value.getLon());
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getNum_tries());
        if (value.getEmail() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEmail());
        }
      }
    };
    this.__preparedStmtOfDeleteSurveyLaterBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the single row with the bound buffer_id; an id not in the table changes nothing
        // and does not throw.
        final String _query = "Delete from service_order_survey_later_buffer where buffer_id =?";
        return _query;
      }
    };
  }

  @Override
  public void insertSurveyLater(final ServiceOrderSurveyLaterBuffer serviceOrderSurveyLaterBuffer) {
    // Throws if called while a suspending transaction holds the database. The transaction is
    // marked successful only after insert returns, so an aborted insert leaves the table
    // unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfServiceOrderSurveyLaterBuffer.insert(serviceOrderSurveyLaterBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isSurveyPending(final String service_order_number, final String service_order_id) {
    // Wraps the interface's default isSurveyPending body in one transaction, so any reads it makes
    // see one state. endTransaction in finally runs whether the body returns or throws.
    __db.beginTransaction();
    try {
      boolean _result = ServiceOrderSurveyLaterBufferDao.DefaultImpls.isSurveyPending(ServiceOrderSurveyLaterBufferDao_Impl.this, service_order_number, service_order_id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSurveyLaterBuffer(final int id) {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in the outer finally, so the shared statement
    // is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSurveyLaterBuffer.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfDeleteSurveyLaterBuffer.release(_stmt);
    }
  }

  /**
   * Returns rows whose order number and order id both equal the arguments; several rows for the
   * same order all come back.
   */
  @Override
  public List<ServiceOrderSurveyLaterBuffer> fetchSurveyList(final String service_order_number,
      final String service_order_id) {
    // Passing null for either argument binds NULL, which never satisfies = in SQL, so the result
    // is then an empty list.
    final String _sql = "select * from service_order_survey_later_buffer where service_order_number =? and service_order_id =?";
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
    // Rows are read from the uncopied cursor, which is closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved by name once before the loop; a missing column throws before
      // any row is built.
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      // Presized from the row count; no matches gives an empty list, never null.
      final List<ServiceOrderSurveyLaterBuffer> _result = new ArrayList<ServiceOrderSurveyLaterBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderSurveyLaterBuffer _item;
        _item = new ServiceOrderSurveyLaterBuffer();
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
        final String _tmpEmail;
        // A NULL email stays null on the entity rather than becoming an empty string.
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and only then is the query returned to the pool, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long fetchPendingCount() {
    // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
    final String _sql = "select COUNT(*) from service_order_survey_later_buffer where num_tries < 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) always produces one row, so the 0 fallback applies only if the cursor has no
      // rows.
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
  public List<ServiceOrderSurveyLaterBuffer> fetchPending() {
    // num_tries of 0 to 4 qualify and 5 or more do not; with ids 2, 8 and 4 the rows come back as
    // 8, 4, 2.
    final String _sql = "select * from service_order_survey_later_buffer where num_tries < 5 ORDER BY buffer_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
      final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
      final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final List<ServiceOrderSurveyLaterBuffer> _result = new ArrayList<ServiceOrderSurveyLaterBuffer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceOrderSurveyLaterBuffer _item;
        _item = new ServiceOrderSurveyLaterBuffer();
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
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed because every mapped field is a primitive or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
