/*
 * Stores, updates, deletes and reads rows of the dvir_buffer_pm table for the DVIRPMBuffer entity
 * on a single Room database. Writes go through an insertion adapter, an update adapter and three
 * cached delete statements, each built once in the constructor and reused on every call. Reads
 * bind their arguments into a pooled query, map each cursor row into a DVIRPMBuffer by column
 * name, and release cursor and query in finally blocks. Blocking methods first assert they are not
 * inside a suspending transaction, while the two methods taking a Continuation run their work
 * through CoroutinesRoom. Every row query sorts by id descending, so single-row fetches return the
 * highest id that matches.
 */
package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.DVIRPMBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class DVIRPMBufferDao_Impl implements DVIRPMBufferDao {
  /**
   * Database shared by every adapter and statement below; all transactions and queries in this
   * class open on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert, so the compiled INSERT statement is shared between
   * calls rather than prepared each time.
   */
  private final EntityInsertionAdapter<DVIRPMBuffer> __insertionAdapterOfDVIRPMBuffer;

  /**
   * Writes every column of an existing row, matched on its id; a row that does not exist is left
   * alone.
   */
  private final EntityDeletionOrUpdateAdapter<DVIRPMBuffer> __updateAdapterOfDVIRPMBuffer;

  /**
   * Cached delete statements, one per delete query; each call acquires one, binds it, runs it and
   * releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDVIRPMBuffer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDVIRPMBufferByRouteId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDVIRPMBufferByTemplateId;

  /**
   * Only builds the adapters and statement holders against the given database; no SQL runs until a
   * DAO method is called.
   */
  public DVIRPMBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDVIRPMBuffer = new EntityInsertionAdapter<DVIRPMBuffer>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL through nullif, so SQLite assigns a new rowid. Any other id
        // is inserted as given, and a clash with an existing id replaces that row.
        return "INSERT OR REPLACE INTO `dvir_buffer_pm` (`id`,`buffer_type`,`form_name`,`server_value`,`location`,`image_id_in_device`,`form_type`,`timestamp`,`form_template_id`,`route_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRPMBuffer value) {
        // Parameter positions 1 to 10 follow the column list in createQuery; reordering the
        // bindings or the column list would write values into the wrong columns.
        stmt.bindLong(1, value.id);
        // Each nullable text field is checked because bindString takes a non-null value; a null
        // field is stored as SQL NULL instead.
        if (value.buffer_type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.buffer_type);
        }
        if (value.form_name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.form_name);
        }
        if (value.server_value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.server_value);
        }
        if (value.location == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.location);
        }
        if (value.image_id_in_device == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.image_id_in_device);
        }
        if (value.form_type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.form_type);
        }
        // timestamp is a boxed Long, so it can be absent; when present it is bound as an integer,
        // and when null it is stored as NULL.
        if (value.timestamp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.timestamp);
        }
        if (value.form_template_id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.form_template_id);
        }
        if (value.route_id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.route_id);
        }
      }
    };
    // UPDATE OR ABORT makes a constraint failure abort this statement and throw, rather than
    // replace another row as the insert does; there is no nullif here, so an id of 0 is matched as
    // the literal value 0.
    this.__updateAdapterOfDVIRPMBuffer = new EntityDeletionOrUpdateAdapter<DVIRPMBuffer>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `dvir_buffer_pm` SET `id` = ?,`buffer_type` = ?,`form_name` = ?,`server_value` = ?,`location` = ?,`image_id_in_device` = ?,`form_type` = ?,`timestamp` = ?,`form_template_id` = ?,`route_id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRPMBuffer value) {
        // Position 1 sets id to the same value that position 11 matches on, so this path rewrites
        // every other column but never moves a row to a new id.
        stmt.bindLong(1, value.id);
        if (value.buffer_type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.buffer_type);
        }
        if (value.form_name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.form_name);
        }
        if (value.server_value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.server_value);
        }
        if (value.location == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.location);
        }
        if (value.image_id_in_device == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.image_id_in_device);
        }
        if (value.form_type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.form_type);
        }
        if (value.timestamp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.timestamp);
        }
        if (value.form_template_id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.form_template_id);
        }
        if (value.route_id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.route_id);
        }
        // The WHERE key is the eleventh placeholder, bound last to follow its place in the SQL
        // text.
        stmt.bindLong(11, value.id);
      }
    };
    // Deletes on form_type alone, so rows of that form type are removed whatever their route or
    // template.
    this.__preparedStmtOfDeleteDVIRPMBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // If form_type is bound as NULL, the comparison form_type = NULL is never true in SQL, so
        // a null argument deletes nothing, even rows whose form_type is NULL.
        final String _query = "DELETE FROM dvir_buffer_pm WHERE form_type = ?";
        return _query;
      }
    };
    // Narrower delete that needs both form_type and route_id to match.
    this.__preparedStmtOfDeleteDVIRPMBufferByRouteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_buffer_pm WHERE form_type = ? AND route_id = ?";
        return _query;
      }
    };
    // Deletes on template id alone, across every form type and route.
    this.__preparedStmtOfDeleteDVIRPMBufferByTemplateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_buffer_pm WHERE form_template_id = ?";
        return _query;
      }
    };
  }

  /**
   * Blocking insert; the transaction commits only once setTransactionSuccessful is reached, so an
   * exception from the insert rolls it back and reaches the caller.
   */
  @Override
  public void insertDVIRPMBuffer(final DVIRPMBuffer dvirPMBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The new rowid is not written back into the object, so an entity inserted with id 0 still
      // holds 0 after this call.
      __insertionAdapterOfDVIRPMBuffer.insert(dvirPMBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking update by id; the count of changed rows returned by handle is dropped, so updating an
   * id that is not stored changes nothing and raises no error.
   */
  @Override
  public void updateDVIRPMBuffer(final DVIRPMBuffer dvirPMBuffer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDVIRPMBuffer.handle(dvirPMBuffer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking delete of every row with the given form type, inside its own transaction.
   */
  @Override
  public void deleteDVIRPMBuffer(final String form_type) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; the outer finally releases it even when the
    // delete or the transaction throws, so later calls can use it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDVIRPMBuffer.acquire();
    int _argIndex = 1;
    if (form_type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, form_type);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDVIRPMBuffer.release(_stmt);
    }
  }

  /**
   * Suspending form of the route-scoped delete; CoroutinesRoom.execute with true runs the callable
   * inside a transaction away from the caller's thread, and the Object return follows the Kotlin
   * convention for suspend functions called from Java.
   */
  @Override
  public Object deleteDVIRPMBuffer(final String form_type, final String route_id,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired inside the callable, so the statement is bound and released on the thread that
        // runs the delete.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDVIRPMBufferByRouteId.acquire();
        int _argIndex = 1;
        if (form_type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, form_type);
        }
        // route_id takes the second placeholder to match the order form_type = ? AND route_id = ?
        // in the SQL.
        _argIndex = 2;
        if (route_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, route_id);
        }
        try {
          __db.beginTransaction();
          try {
            // A row is removed only when both columns equal the arguments; a null for either
            // argument matches nothing, so no row is deleted.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            // Unit.INSTANCE is returned from inside the try, yet both finally blocks still end the
            // transaction and release the statement before the value reaches the caller.
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteDVIRPMBufferByRouteId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public void deleteDVIRPMBufferByTemplateId(final String form_template_id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDVIRPMBufferByTemplateId.acquire();
    int _argIndex = 1;
    if (form_template_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, form_template_id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDVIRPMBufferByTemplateId.release(_stmt);
    }
  }

  /**
   * Blocking read of the newest row for a form type; with ORDER BY id DESC only the first row is
   * mapped, so among several matches the highest id wins, and no match gives null.
   */
  @Override
  public DVIRPMBuffer fetchDVIRPMForm(final String form_type) {
    final String _sql = "select * from dvir_buffer_pm where form_type = ? ORDER BY id DESC";
    // Takes a pooled query with one argument slot; the release at the end of the method returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (form_type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, form_type);
    }
    // Checked after binding but before the query runs, so misuse from a suspending transaction
    // throws before the database is touched.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, so the column order of select * does not
      // matter; a missing column throws here rather than reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBufferType = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_type");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
      final int _cursorIndexOfServerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "server_value");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id_in_device");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "form_type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final DVIRPMBuffer _result;
      // moveToFirst returns false on an empty result, which is the only way this method yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new DVIRPMBuffer();
        final int _tmpId;
        // id is read as an int to match the int field on the entity.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpBuffer_type;
        if (_cursor.isNull(_cursorIndexOfBufferType)) {
          _tmpBuffer_type = null;
        } else {
          _tmpBuffer_type = _cursor.getString(_cursorIndexOfBufferType);
        }
        _result.buffer_type = _tmpBuffer_type;
        final String _tmpForm_name;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpForm_name = null;
        } else {
          _tmpForm_name = _cursor.getString(_cursorIndexOfFormName);
        }
        _result.form_name = _tmpForm_name;
        final String _tmpServer_value;
        if (_cursor.isNull(_cursorIndexOfServerValue)) {
          _tmpServer_value = null;
        } else {
          _tmpServer_value = _cursor.getString(_cursorIndexOfServerValue);
        }
        _result.server_value = _tmpServer_value;
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _result.location = _tmpLocation;
        final String _tmpImage_id_in_device;
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _tmpImage_id_in_device = null;
        } else {
          _tmpImage_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        _result.image_id_in_device = _tmpImage_id_in_device;
        final String _tmpForm_type;
        if (_cursor.isNull(_cursorIndexOfFormType)) {
          _tmpForm_type = null;
        } else {
          _tmpForm_type = _cursor.getString(_cursorIndexOfFormType);
        }
        _result.form_type = _tmpForm_type;
        // The isNull check keeps a NULL timestamp as null in the entity instead of turning it into
        // a number.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.timestamp = _tmpTimestamp;
        final String _tmpForm_template_id;
        if (_cursor.isNull(_cursorIndexOfFormTemplateId)) {
          _tmpForm_template_id = null;
        } else {
          _tmpForm_template_id = _cursor.getString(_cursorIndexOfFormTemplateId);
        }
        _result.form_template_id = _tmpForm_template_id;
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _result.route_id = _tmpRoute_id;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even when
      // mapping a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Suspending form of the form-and-route fetch; arguments are bound on the calling thread, and
   * the cancellation signal lets a cancelled coroutine stop the running query.
   */
  @Override
  public Object fetchDVIRPMForm(final String form_type, final String route_id,
      final Continuation<? super DVIRPMBuffer> $completion) {
    final String _sql = "select * from dvir_buffer_pm where form_type = ? AND route_id =? ORDER BY id DESC";
    // Two argument slots, matching the two placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (form_type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, form_type);
    }
    _argIndex = 2;
    if (route_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, route_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a transaction of its own, unlike the suspending delete.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DVIRPMBuffer>() {
      @Override
      public DVIRPMBuffer call() throws Exception {
        // The query runs inside the callable, so the cursor is opened and closed on the executor's
        // thread, not on the caller's.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBufferType = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_type");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
          final int _cursorIndexOfServerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "server_value");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id_in_device");
          final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "form_type");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
          final DVIRPMBuffer _result;
          // Same rule as the blocking fetch: the highest matching id is returned, or null when
          // nothing matches both form_type and route_id.
          if(_cursor.moveToFirst()) {
            _result = new DVIRPMBuffer();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.id = _tmpId;
            final String _tmpBuffer_type;
            if (_cursor.isNull(_cursorIndexOfBufferType)) {
              _tmpBuffer_type = null;
            } else {
              _tmpBuffer_type = _cursor.getString(_cursorIndexOfBufferType);
            }
            _result.buffer_type = _tmpBuffer_type;
            final String _tmpForm_name;
            if (_cursor.isNull(_cursorIndexOfFormName)) {
              _tmpForm_name = null;
            } else {
              _tmpForm_name = _cursor.getString(_cursorIndexOfFormName);
            }
            _result.form_name = _tmpForm_name;
            final String _tmpServer_value;
            if (_cursor.isNull(_cursorIndexOfServerValue)) {
              _tmpServer_value = null;
            } else {
              _tmpServer_value = _cursor.getString(_cursorIndexOfServerValue);
            }
            _result.server_value = _tmpServer_value;
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            _result.location = _tmpLocation;
            final String _tmpImage_id_in_device;
            if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
              _tmpImage_id_in_device = null;
            } else {
              _tmpImage_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
            }
            _result.image_id_in_device = _tmpImage_id_in_device;
            final String _tmpForm_type;
            if (_cursor.isNull(_cursorIndexOfFormType)) {
              _tmpForm_type = null;
            } else {
              _tmpForm_type = _cursor.getString(_cursorIndexOfFormType);
            }
            _result.form_type = _tmpForm_type;
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _result.timestamp = _tmpTimestamp;
            final String _tmpForm_template_id;
            if (_cursor.isNull(_cursorIndexOfFormTemplateId)) {
              _tmpForm_template_id = null;
            } else {
              _tmpForm_template_id = _cursor.getString(_cursorIndexOfFormTemplateId);
            }
            _result.form_template_id = _tmpForm_template_id;
            final String _tmpRoute_id;
            if (_cursor.isNull(_cursorIndexOfRouteId)) {
              _tmpRoute_id = null;
            } else {
              _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
            }
            _result.route_id = _tmpRoute_id;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released inside the callable, after the cursor is read, so it
          // stays bound until the background read finishes.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns every row in the table, highest id first; an empty table gives an empty list, never
   * null.
   */
  @Override
  public List<DVIRPMBuffer> fetchPending() {
    final String _sql = "select * from dvir_buffer_pm ORDER BY id DESC";
    // Zero argument slots, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBufferType = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_type");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "form_name");
      final int _cursorIndexOfServerValue = CursorUtil.getColumnIndexOrThrow(_cursor, "server_value");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfImageIdInDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id_in_device");
      final int _cursorIndexOfFormType = CursorUtil.getColumnIndexOrThrow(_cursor, "form_type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfFormTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_template_id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      // Sized from the cursor's row count so the list does not need to grow while rows are added.
      final List<DVIRPMBuffer> _result = new ArrayList<DVIRPMBuffer>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in the
      // id-descending order of the query.
      while(_cursor.moveToNext()) {
        final DVIRPMBuffer _item;
        // A new entity is built for each row, so the returned items never share state.
        _item = new DVIRPMBuffer();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpBuffer_type;
        if (_cursor.isNull(_cursorIndexOfBufferType)) {
          _tmpBuffer_type = null;
        } else {
          _tmpBuffer_type = _cursor.getString(_cursorIndexOfBufferType);
        }
        _item.buffer_type = _tmpBuffer_type;
        final String _tmpForm_name;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpForm_name = null;
        } else {
          _tmpForm_name = _cursor.getString(_cursorIndexOfFormName);
        }
        _item.form_name = _tmpForm_name;
        final String _tmpServer_value;
        if (_cursor.isNull(_cursorIndexOfServerValue)) {
          _tmpServer_value = null;
        } else {
          _tmpServer_value = _cursor.getString(_cursorIndexOfServerValue);
        }
        _item.server_value = _tmpServer_value;
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.location = _tmpLocation;
        final String _tmpImage_id_in_device;
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _tmpImage_id_in_device = null;
        } else {
          _tmpImage_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        _item.image_id_in_device = _tmpImage_id_in_device;
        final String _tmpForm_type;
        if (_cursor.isNull(_cursorIndexOfFormType)) {
          _tmpForm_type = null;
        } else {
          _tmpForm_type = _cursor.getString(_cursorIndexOfFormType);
        }
        _item.form_type = _tmpForm_type;
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.timestamp = _tmpTimestamp;
        final String _tmpForm_template_id;
        if (_cursor.isNull(_cursorIndexOfFormTemplateId)) {
          _tmpForm_template_id = null;
        } else {
          _tmpForm_template_id = _cursor.getString(_cursorIndexOfFormTemplateId);
        }
        _item.form_template_id = _tmpForm_template_id;
        final String _tmpRoute_id;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRoute_id = null;
        } else {
          _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.route_id = _tmpRoute_id;
        // Items are added in cursor order, so index 0 holds the row with the highest id.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking count of all rows, with no filter on form type, route or template.
   */
  @Override
  public long fetchPendingCount() {
    final String _sql = "select COUNT(*) from dvir_buffer_pm";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) without GROUP BY yields exactly one row, so the 0 branch only guards against a
      // cursor that has no row at all.
      if (_cursor.moveToFirst()) {
        // Column 0 is the only column the count query returns.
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

  /**
   * Empty because every column maps directly to a String, an int or a Long, so no type converter
   * is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
