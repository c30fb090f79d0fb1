/*
 * Persists `DVIRAMBuffer` objects in the `dvir_buffer_am` table through Room, implementing the
 * `DVIRAMBufferDao` interface. Writes go through one insertion adapter, one update adapter and
 * three reusable delete statements, all built once in the constructor against the shared
 * `RoomDatabase` and reused on every call. Each write follows the same order: acquire and bind,
 * begin a transaction, execute, mark it successful, end it, then release the statement. Reads bind
 * a pooled `RoomSQLiteQuery`, copy cursor columns into new `DVIRAMBuffer` objects, and close the
 * cursor and release the query in a `finally`. Two methods take a `Continuation` and run through
 * `CoroutinesRoom` for suspending callers; the rest block the calling thread.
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

import com.caldetia.servicemanager.room.entity.DVIRAMBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DVIRAMBufferDao_Impl implements DVIRAMBufferDao {
  // Database shared by every adapter and statement below; it supplies transactions and runs every
  // query.
  private final RoomDatabase __db;

  // Built once and reused by each `insertDVIRAMBuffer` call; it holds the `INSERT OR REPLACE` SQL
  // and the field-to-parameter binding.
  private final EntityInsertionAdapter<DVIRAMBuffer> __insertionAdapterOfDVIRAMBuffer;

  // Built once and reused by each `updateDVIRAMBuffer` call; it matches rows by `id` only.
  private final EntityDeletionOrUpdateAdapter<DVIRAMBuffer> __updateAdapterOfDVIRAMBuffer;

  // Reusable statement that deletes by `form_type` alone. Room hands out one compiled statement
  // when it is free, so each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDVIRAMBuffer;

  // Reusable statement that deletes by both `form_type` and `route_id`; used only by the
  // suspending delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDVIRAMBuffer_1;

  // Reusable statement that deletes every row with a given `form_template_id`.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDVIRAMBufferByTemplateId;

  // Only creates the adapters and statement wrappers. The SQL is compiled later, when a statement
  // is first acquired, so building the DAO does not touch the database.
  public DVIRAMBufferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDVIRAMBuffer = new EntityInsertionAdapter<DVIRAMBuffer>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound through nullif as NULL rather than as 0, so a new object with id 0
        // gets its key from the table instead of the literal 0. Any other id is inserted as given.
        // OR REPLACE makes a clash with an existing id replace that row.
        return "INSERT OR REPLACE INTO `dvir_buffer_am` (`id`,`buffer_type`,`form_name`,`server_value`,`location`,`image_id_in_device`,`form_type`,`timestamp`,`form_template_id`,`route_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions 1 to 10 follow the column list in `createQuery`, so adding or
      // reordering a column means changing both places together.
      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRAMBuffer value) {
        // The id is always bound as a number. The `nullif` in the SQL, not this code, turns 0 into
        // a generated key.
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
        // `timestamp` is the only optional numeric column; it is bound with `bindLong`, while
        // every other optional field is bound as a string or NULL.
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
    // With `OR ABORT`, a constraint failure aborts the statement and throws, rather than replacing
    // a row as the insert does.
    this.__updateAdapterOfDVIRAMBuffer = new EntityDeletionOrUpdateAdapter<DVIRAMBuffer>(__db) {
      @Override
      protected String createQuery() {
        // `id` is rewritten with its own value, so the key never changes. An object whose id
        // matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `dvir_buffer_am` SET `id` = ?,`buffer_type` = ?,`form_name` = ?,`server_value` = ?,`location` = ?,`image_id_in_device` = ?,`form_type` = ?,`timestamp` = ?,`form_template_id` = ?,`route_id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DVIRAMBuffer value) {
        // Positions 1 to 10 mirror the insert binding; position 11 feeds the `WHERE id = ?`
        // clause.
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
        // The same id is bound a second time because the WHERE clause needs its own parameter.
        stmt.bindLong(11, value.id);
      }
    };
    // A NULL bound here matches nothing in SQL, so deleting with a null `form_type` removes no
    // rows.
    this.__preparedStmtOfDeleteDVIRAMBuffer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_buffer_am WHERE form_type = ?";
        return _query;
      }
    };
    // Both conditions must hold. For example, form_type "a" with route "r1" leaves rows of type
    // "a" on route "r2" untouched.
    this.__preparedStmtOfDeleteDVIRAMBuffer_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_buffer_am WHERE form_type = ? AND route_id = ?";
        return _query;
      }
    };
    // Removes every row sharing the template id, whatever its form type or route.
    this.__preparedStmtOfDeleteDVIRAMBufferByTemplateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvir_buffer_am WHERE form_template_id = ?";
        return _query;
      }
    };
  }

  // Blocking insert. If a row with the same non-zero id exists, `OR REPLACE` overwrites it.
  @Override
  public void insertDVIRAMBuffer(final DVIRAMBuffer dvirData) {
    // Room throws here if the thread is inside a suspending transaction, which blocking calls must
    // not join.
    __db.assertNotSuspendingTransaction();
    // If `insert` throws, `setTransactionSuccessful` is skipped and `endTransaction` in the
    // `finally` rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDVIRAMBuffer.insert(dvirData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking update that writes all ten columns of the row whose id equals `dvirData.id`.
  @Override
  public void updateDVIRAMBuffer(final DVIRAMBuffer dvirData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` binds the object and runs the UPDATE. Its affected-row count is discarded, so a
      // missing row goes unreported.
      __updateAdapterOfDVIRAMBuffer.handle(dvirData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking delete of all rows with the given `form_type`.
  @Override
  public void deleteDVIRAMBuffer(final String form_type) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts; the outer `finally`
    // returns it to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDVIRAMBuffer.acquire();
    if (form_type == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, form_type);
    }
    // The nested `try` blocks give the teardown order: the transaction ends first, then the
    // statement is released.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Without this release, later calls would each compile a fresh statement instead of reusing
      // this one.
      __preparedStmtOfDeleteDVIRAMBuffer.release(_stmt);
    }
  }

  // Suspending delete by form type and route; it has no blocking twin.
  @Override
  public Object deleteDVIRAMBuffer(final String form_type, final String route_id,
      final Continuation<? super Unit> $completion) {
    // The `true` flag asks Room to run the callable as a transaction on its own executor, so the
    // caller suspends instead of blocking.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire and bind happen inside the callable, on the executor thread, so the shared
        // statement is used only there.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDVIRAMBuffer_1.acquire();
        if (form_type == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, form_type);
        }
        if (route_id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, route_id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            // The suspending signature needs a value, so the callable returns `Unit` once the
            // delete commits.
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteDVIRAMBuffer_1.release(_stmt);
        }
      }
    }, $completion);
  }

  // Blocking delete keyed on `form_template_id`; a null argument deletes nothing, for the same SQL
  // reason as the other deletes.
  @Override
  public void deleteDVIRAMBufferByTemplateId(final String formTemplateID) {
    __db.assertNotSuspendingTransaction();
    // Uses the same acquire, bind, transaction and release pattern as
    // `deleteDVIRAMBuffer(String)`.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDVIRAMBufferByTemplateId.acquire();
    if (formTemplateID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, formTemplateID);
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
      __preparedStmtOfDeleteDVIRAMBufferByTemplateId.release(_stmt);
    }
  }

  // Returns the matching row with the highest id, or null when none matches.
  @Override
  public DVIRAMBuffer fetchDVIRAMForm(final String formType) {
    // `ORDER BY id DESC` plus reading only the first row picks the newest insert. For example,
    // matching ids 3 and 7 return the row with id 7.
    final String _sql = "select * from dvir_buffer_am where form_type = ? ORDER BY id DESC";
    // Takes a query object from Room's pool, sized for one argument; the `finally` below must
    // release it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (formType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formType);
    }
    // This check sits after binding but before the query runs.
    __db.assertNotSuspendingTransaction();
    // The `false` flag means the cursor is not copied, and null means the read cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name, so the mapping does not depend on column order. A
      // missing column throws instead of reading the wrong one.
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
      final DVIRAMBuffer _result;
      // Only the first row is read; any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DVIRAMBuffer();
        // `id` is read with `getInt`, although it is bound with `bindLong` on write.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfBufferType)) {
          _result.buffer_type = null;
        } else {
          _result.buffer_type = _cursor.getString(_cursorIndexOfBufferType);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _result.form_name = null;
        } else {
          _result.form_name = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfServerValue)) {
          _result.server_value = null;
        } else {
          _result.server_value = _cursor.getString(_cursorIndexOfServerValue);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _result.location = null;
        } else {
          _result.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _result.image_id_in_device = null;
        } else {
          _result.image_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        if (_cursor.isNull(_cursorIndexOfFormType)) {
          _result.form_type = null;
        } else {
          _result.form_type = _cursor.getString(_cursorIndexOfFormType);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _result.timestamp = null;
        } else {
          _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFormTemplateId)) {
          _result.form_template_id = null;
        } else {
          _result.form_template_id = _cursor.getString(_cursorIndexOfFormTemplateId);
        }
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _result.route_id = null;
        } else {
          _result.route_id = _cursor.getString(_cursorIndexOfRouteId);
        }
      } else {
        // An empty result gives null rather than an empty object, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the return and the exception
      // paths.
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending version of `fetchDVIRAMForm` that also filters on `route_id`, again returning the
  // newest match or null.
  @Override
  public Object fetchDVIRAMForm(final String formType, final String routeId,
      final Continuation<? super DVIRAMBuffer> $completion) {
    final String _sql = "select * from dvir_buffer_am where form_type = ? AND route_id =? ORDER BY id DESC";
    // Sized for two arguments, which are bound on the caller's thread before the work moves to
    // Room's executor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (formType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formType);
    }
    _argIndex = 2;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    // Lets the query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The `false` flag runs the read without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DVIRAMBuffer>() {
      @Override
      public DVIRAMBuffer call() throws Exception {
        // Unlike the blocking variant, this passes null as the cancellation signal to
        // `DBUtil.query`, so the signal created above is not used for the cursor read itself.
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
          final DVIRAMBuffer _result;
          // Same newest-first, single-row rule as the blocking lookup.
          if(_cursor.moveToFirst()) {
            _result = new DVIRAMBuffer();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfBufferType)) {
              _result.buffer_type = null;
            } else {
              _result.buffer_type = _cursor.getString(_cursorIndexOfBufferType);
            }
            if (_cursor.isNull(_cursorIndexOfFormName)) {
              _result.form_name = null;
            } else {
              _result.form_name = _cursor.getString(_cursorIndexOfFormName);
            }
            if (_cursor.isNull(_cursorIndexOfServerValue)) {
              _result.server_value = null;
            } else {
              _result.server_value = _cursor.getString(_cursorIndexOfServerValue);
            }
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _result.location = null;
            } else {
              _result.location = _cursor.getString(_cursorIndexOfLocation);
            }
            if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
              _result.image_id_in_device = null;
            } else {
              _result.image_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
            }
            if (_cursor.isNull(_cursorIndexOfFormType)) {
              _result.form_type = null;
            } else {
              _result.form_type = _cursor.getString(_cursorIndexOfFormType);
            }
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _result.timestamp = null;
            } else {
              _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            if (_cursor.isNull(_cursorIndexOfFormTemplateId)) {
              _result.form_template_id = null;
            } else {
              _result.form_template_id = _cursor.getString(_cursorIndexOfFormTemplateId);
            }
            if (_cursor.isNull(_cursorIndexOfRouteId)) {
              _result.route_id = null;
            } else {
              _result.route_id = _cursor.getString(_cursorIndexOfRouteId);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released inside the callable, after the executor has finished with
          // it.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row in the table, newest id first; an empty table gives an empty list, never
  // null.
  @Override
  public List<DVIRAMBuffer> fetchPending() {
    final String _sql = "select * from dvir_buffer_am ORDER BY id DESC";
    // Takes no arguments, so the pooled query is acquired with a count of 0.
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
      // The list is sized to the row count up front, so adding items does not trigger a resize.
      final List<DVIRAMBuffer> _result = new ArrayList<DVIRAMBuffer>(_cursor.getCount());
      // `moveToNext` starts before the first row, so the loop visits every row exactly once, in
      // the query's descending id order.
      while(_cursor.moveToNext()) {
        final DVIRAMBuffer _item;
        _item = new DVIRAMBuffer();
        // Each row becomes a new object, and null columns map to null fields.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfBufferType)) {
          _item.buffer_type = null;
        } else {
          _item.buffer_type = _cursor.getString(_cursorIndexOfBufferType);
        }
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _item.form_name = null;
        } else {
          _item.form_name = _cursor.getString(_cursorIndexOfFormName);
        }
        if (_cursor.isNull(_cursorIndexOfServerValue)) {
          _item.server_value = null;
        } else {
          _item.server_value = _cursor.getString(_cursorIndexOfServerValue);
        }
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _item.location = null;
        } else {
          _item.location = _cursor.getString(_cursorIndexOfLocation);
        }
        if (_cursor.isNull(_cursorIndexOfImageIdInDevice)) {
          _item.image_id_in_device = null;
        } else {
          _item.image_id_in_device = _cursor.getString(_cursorIndexOfImageIdInDevice);
        }
        if (_cursor.isNull(_cursorIndexOfFormType)) {
          _item.form_type = null;
        } else {
          _item.form_type = _cursor.getString(_cursorIndexOfFormType);
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _item.timestamp = null;
        } else {
          _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFormTemplateId)) {
          _item.form_template_id = null;
        } else {
          _item.form_template_id = _cursor.getString(_cursorIndexOfFormTemplateId);
        }
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _item.route_id = null;
        } else {
          _item.route_id = _cursor.getString(_cursorIndexOfRouteId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all rows in the table without filtering, matching the rows `fetchPending` returns.
  @Override
  public long fetchPendingCount() {
    final String _sql = "select COUNT(*) from dvir_buffer_am";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // `COUNT(*)` yields one row even on an empty table, giving 0 from that row. The `0L` branch
      // covers only a cursor with no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list: none of the columns here need a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
