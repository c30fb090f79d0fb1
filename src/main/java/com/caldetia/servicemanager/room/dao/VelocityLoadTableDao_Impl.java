/*
 * Stores and reads VelocityLoadTable rows in the SQLite table velocity_load_route through Room.
 * The constructor builds one insertion adapter, one update adapter and three reusable delete
 * statements, all tied to the same RoomDatabase. Each query method acquires a pooled
 * RoomSQLiteQuery, binds its arguments, runs it through DBUtil, copies every column into a new
 * entity, and closes the cursor and releases the query in a finally block. Each write runs inside
 * its own transaction on the shared database, so a failure rolls that write back. Strings are
 * null-checked in both directions, and booleans are stored as 1 or 0 and read back as true when
 * nonzero.
 */
package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.VelocityLoadTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements VelocityLoadTableDao on velocity_load_route. A route is keyed by route_id together
 * with business_host_url.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VelocityLoadTableDao_Impl implements VelocityLoadTableDao {
  // Database shared by every adapter and statement below; all transactions and queries go through
  // it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertRoute for each insert, so the INSERT text is
  // compiled against this database only.
  private final EntityInsertionAdapter<VelocityLoadTable> __insertionAdapterOfVelocityLoadTable;

  // Reusable DELETE keyed by both route_id and business_host_url; acquire and release must be
  // paired around each use, as in deleteByRouteId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRouteId;

  // Used by updateRoute; it matches the row by id and overwrites every other column.
  private final EntityDeletionOrUpdateAdapter<VelocityLoadTable> __updateAdapterOfVelocityLoadTable;

  // Reusable statement with no parameters, used by deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable DELETE keyed by phone; deleteByPhone binds the single parameter before running it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPhone;

  // Only builds the adapters and statements; no SQL runs here, because each createQuery is called
  // later when the statement is first needed.
  public VelocityLoadTableDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVelocityLoadTable = new EntityInsertionAdapter<VelocityLoadTable>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database supplies the key, while a
        // nonzero id is written as given. For example, id 0 inserts with a database-chosen id and
        // id 7 inserts as 7. OR ABORT makes a constraint conflict fail the statement with an
        // exception instead of replacing the row. The twelve placeholders follow the column list,
        // and bind must fill them in the same order.
        return "INSERT OR ABORT INTO `velocity_load_route` (`id`,`route_id`,`name`,`status`,`date`,`active`,`finished`,`business_host_url`,`business_name`,`business_code`,`token`,`phone`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, VelocityLoadTable value) {
        // The primitive id is always bound; the nullif in the SQL, not this line, decides whether
        // 0 becomes NULL.
        stmt.bindLong(1, value.id);
        // Each nullable string goes through bindNull when it is null, because bindString does not
        // accept a null value on Android's SQLite statements.
        if (value.route_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.route_id);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.status == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.status);
        }
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers below
        // treat any nonzero value as true.
        _tmp = value.active ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.finished ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.business_host_url == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.business_host_url);
        }
        if (value.business_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.business_name);
        }
        if (value.business_code == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.business_code);
        }
        if (value.token == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.token);
        }
        if (value.phone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.phone);
        }
      }
    };
    // A null argument binds NULL, and route_id = NULL never matches in SQL, so a null routeId or
    // host deletes nothing.
    this.__preparedStmtOfDeleteByRouteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM velocity_load_route WHERE route_id = ? AND business_host_url = ?";
        return _query;
      }
    };
    this.__updateAdapterOfVelocityLoadTable = new EntityDeletionOrUpdateAdapter<VelocityLoadTable>(__db) {
      @Override
      protected String createQuery() {
        // Every column is rewritten, including id, and the thirteenth placeholder selects the row
        // by id. Because id is bound to the same value twice, the key itself never changes. If no
        // row has that id, nothing is updated and no error is raised.
        return "UPDATE OR ABORT `velocity_load_route` SET `id` = ?,`route_id` = ?,`name` = ?,`status` = ?,`date` = ?,`active` = ?,`finished` = ?,`business_host_url` = ?,`business_name` = ?,`business_code` = ?,`token` = ?,`phone` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, VelocityLoadTable value) {
        // Positions 1 through 12 must follow the SET list exactly. A mismatch here would write a
        // value into the wrong column without any error.
        stmt.bindLong(1, value.id);
        if (value.route_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.route_id);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.status == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.status);
        }
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        final int _tmp;
        _tmp = value.active ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.finished ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.business_host_url == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.business_host_url);
        }
        if (value.business_name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.business_name);
        }
        if (value.business_code == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.business_code);
        }
        if (value.token == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.token);
        }
        if (value.phone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.phone);
        }
        // Thirteenth parameter feeds the WHERE clause; it is the entity's current id, so the
        // update can only reach the row that already holds this id.
        stmt.bindLong(13, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row without any condition.
        final String _query = "DELETE FROM velocity_load_route";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPhone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null phone binds NULL, which matches no row, so deleteByPhone(null) deletes nothing.
        final String _query = "Delete FROM velocity_load_route WHERE phone = ?";
        return _query;
      }
    };
  }

  // Returns the first row matching both routeId and business_url, or null when none match. There
  // is no ORDER BY, so if several rows share the pair, which one is returned is not fixed.
  @Override
  public VelocityLoadTable getByRouteId(final String routeId, final String business_url) {
    final String _sql = "SELECT * from velocity_load_route WHERE route_id = ? AND business_host_url = ?";
    // The acquired query comes from a shared pool sized for 2 arguments; it must be released once
    // the cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    _argIndex = 2;
    if (business_url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, business_url);
    }
    // Room throws if this blocking call is made from inside a suspending transaction; the check
    // runs before any database work.
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal, so the
    // cursor stays live until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before reading rows. Each lookup fails with an exception
      // if the column is missing from SELECT *, which catches a schema that no longer matches the
      // entity.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfBusinessHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "business_host_url");
      final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfBusinessCode = CursorUtil.getColumnIndexOrThrow(_cursor, "business_code");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final VelocityLoadTable _result;
      // moveToFirst returns false on an empty result, which leads to the null return rather than
      // an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new VelocityLoadTable();
        // id is read as an int even though it is bound as a long on insert and update.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRouteId;
        // Each string column is checked with isNull first, so a NULL stays null in the entity
        // instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        }
        _result.route_id = _tmpRouteId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.name = _tmpName;
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.status = _tmpStatus;
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _result.date = _tmpDate;
        final int _tmp;
        // Any nonzero stored value maps to true. For example, 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _result.active = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp_1 != 0;
        final String _tmpBusinessHostUrl;
        if (_cursor.isNull(_cursorIndexOfBusinessHostUrl)) {
          _tmpBusinessHostUrl = null;
        } else {
          _tmpBusinessHostUrl = _cursor.getString(_cursorIndexOfBusinessHostUrl);
        }
        _result.business_host_url = _tmpBusinessHostUrl;
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfBusinessName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
        }
        _result.business_name = _tmpBusinessName;
        final String _tmpBusinessCode;
        if (_cursor.isNull(_cursorIndexOfBusinessCode)) {
          _tmpBusinessCode = null;
        } else {
          _tmpBusinessCode = _cursor.getString(_cursorIndexOfBusinessCode);
        }
        _result.business_code = _tmpBusinessCode;
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _result.token = _tmpToken;
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _result.phone = _tmpPhone;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor is closed before the query goes back to the pool; both steps run even if mapping
      // throws, so a failed read does not leak either one.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the insert in a transaction. If the insert throws, setTransactionSuccessful is skipped
  // and endTransaction rolls back.
  @Override
  public void insertRoute(final VelocityLoadTable velocityLoadTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVelocityLoadTable.insert(velocityLoadTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRouteId(final String routeId, final String businessHostURL) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRouteId.acquire();
    int _argIndex = 1;
    if (routeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, routeId);
    }
    _argIndex = 2;
    if (businessHostURL == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, businessHostURL);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so callers cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing returns the statement to its SharedSQLiteStatement so the next call can reuse
      // it. Skipping this would keep it marked as in use.
      __preparedStmtOfDeleteByRouteId.release(_stmt);
    }
  }

  // Looks up a single row by id and returns null when none exists. A null tableId binds NULL, and
  // id = NULL matches nothing, so the result is also null.
  @Override
  public VelocityLoadTable getRouteByTableId(final Integer tableId) {
    final String _sql = "SELECT * from velocity_load_route WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tableId == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The Integer is unboxed and widened to long for binding.
      _statement.bindLong(_argIndex, tableId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfBusinessHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "business_host_url");
      final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfBusinessCode = CursorUtil.getColumnIndexOrThrow(_cursor, "business_code");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final VelocityLoadTable _result;
      // At most one row is expected for an id match; only the first is mapped and any others are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new VelocityLoadTable();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        }
        _result.route_id = _tmpRouteId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.name = _tmpName;
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.status = _tmpStatus;
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _result.date = _tmpDate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _result.active = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp_1 != 0;
        final String _tmpBusinessHostUrl;
        if (_cursor.isNull(_cursorIndexOfBusinessHostUrl)) {
          _tmpBusinessHostUrl = null;
        } else {
          _tmpBusinessHostUrl = _cursor.getString(_cursorIndexOfBusinessHostUrl);
        }
        _result.business_host_url = _tmpBusinessHostUrl;
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfBusinessName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
        }
        _result.business_name = _tmpBusinessName;
        final String _tmpBusinessCode;
        if (_cursor.isNull(_cursorIndexOfBusinessCode)) {
          _tmpBusinessCode = null;
        } else {
          _tmpBusinessCode = _cursor.getString(_cursorIndexOfBusinessCode);
        }
        _result.business_code = _tmpBusinessCode;
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _result.token = _tmpToken;
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _result.phone = _tmpPhone;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the update inside a transaction. The adapter's row count is discarded, so updating an id
  // that does not exist passes silently.
  @Override
  public void updateRoute(final VelocityLoadTable velocityLoadTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity through the update adapter and runs the UPDATE once for it.
      __updateAdapterOfVelocityLoadTable.handle(velocityLoadTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the table in one transaction; the row count is not returned.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns all rows with the given phone in cursor order. When nothing matches the result is an
  // empty list, never null, and a null phone always gives an empty list.
  @Override
  public List<VelocityLoadTable> getByPhone(final String phone) {
    final String _sql = "SELECT * FROM velocity_load_route WHERE phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfBusinessHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "business_host_url");
      final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfBusinessCode = CursorUtil.getColumnIndexOrThrow(_cursor, "business_code");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      // The list is presized to the cursor's row count, so adding the rows does not grow the
      // array.
      final List<VelocityLoadTable> _result = new ArrayList<VelocityLoadTable>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, including the
      // first, and stops when the rows run out.
      while(_cursor.moveToNext()) {
        final VelocityLoadTable _item;
        _item = new VelocityLoadTable();
        // Each row gets a fresh entity, so the returned items share no state with each other.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.route_id = _tmpRouteId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.status = _tmpStatus;
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.date = _tmpDate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _item.active = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp_1 != 0;
        final String _tmpBusinessHostUrl;
        if (_cursor.isNull(_cursorIndexOfBusinessHostUrl)) {
          _tmpBusinessHostUrl = null;
        } else {
          _tmpBusinessHostUrl = _cursor.getString(_cursorIndexOfBusinessHostUrl);
        }
        _item.business_host_url = _tmpBusinessHostUrl;
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfBusinessName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
        }
        _item.business_name = _tmpBusinessName;
        final String _tmpBusinessCode;
        if (_cursor.isNull(_cursorIndexOfBusinessCode)) {
          _tmpBusinessCode = null;
        } else {
          _tmpBusinessCode = _cursor.getString(_cursorIndexOfBusinessCode);
        }
        _item.business_code = _tmpBusinessCode;
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item.token = _tmpToken;
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _item.phone = _tmpPhone;
        // Rows are added in the order the cursor returns them; without ORDER BY that order is up
        // to SQLite.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes every row whose phone equals the argument, inside a single transaction.
  @Override
  public void deleteByPhone(final String phone) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPhone.acquire();
    int _argIndex = 1;
    if (phone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, phone);
    }
    __db.beginTransaction();
    try {
      // All matching rows go in one statement, so either all of them are removed or, if it fails,
      // the rollback keeps them all.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the shared statement back for reuse, even when the delete threw.
      __preparedStmtOfDeleteByPhone.release(_stmt);
    }
  }

  // Reads the whole table into memory as a list of entities; an empty table gives an empty list.
  @Override
  public List<VelocityLoadTable> fetchAll() {
    final String _sql = "SELECT * FROM velocity_load_route";
    // Zero arguments are bound, so the pooled query is used as is.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfBusinessHostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "business_host_url");
      final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfBusinessCode = CursorUtil.getColumnIndexOrThrow(_cursor, "business_code");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      // Presized like getByPhone, so large tables allocate the list once.
      final List<VelocityLoadTable> _result = new ArrayList<VelocityLoadTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VelocityLoadTable _item;
        _item = new VelocityLoadTable();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        }
        _item.route_id = _tmpRouteId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.status = _tmpStatus;
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.date = _tmpDate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _item.active = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFinished);
        _item.finished = _tmp_1 != 0;
        final String _tmpBusinessHostUrl;
        if (_cursor.isNull(_cursorIndexOfBusinessHostUrl)) {
          _tmpBusinessHostUrl = null;
        } else {
          _tmpBusinessHostUrl = _cursor.getString(_cursorIndexOfBusinessHostUrl);
        }
        _item.business_host_url = _tmpBusinessHostUrl;
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfBusinessName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
        }
        _item.business_name = _tmpBusinessName;
        final String _tmpBusinessCode;
        if (_cursor.isNull(_cursorIndexOfBusinessCode)) {
          _tmpBusinessCode = null;
        } else {
          _tmpBusinessCode = _cursor.getString(_cursorIndexOfBusinessCode);
        }
        _item.business_code = _tmpBusinessCode;
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item.token = _tmpToken;
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _item.phone = _tmpPhone;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column here maps directly to a string, int or boolean, so
  // no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
