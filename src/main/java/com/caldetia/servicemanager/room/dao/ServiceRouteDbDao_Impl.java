/*
 * Stores, updates, deletes and looks up route records in the route_db table of a Room database
 * passed in at construction. The constructor sets up an insertion adapter, an update adapter and
 * two shared delete statements, all bound to that one database. Each write method runs its
 * statement inside a transaction on that database, so a failure leaves the table unchanged. Each
 * read takes a pooled query, binds one string argument, maps at most the first row onto a new
 * ServiceRouteDb, and then closes the cursor and releases the query in a finally block. A null
 * string argument is bound as SQL NULL, which never equals anything, so such calls match no rows.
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

import com.caldetia.servicemanager.room.entity.ServiceRouteDb;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceRouteDbDao_Impl implements ServiceRouteDbDao {
  // Every statement in this class is prepared against this database, and every transaction begins
  // and ends on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServiceRouteDb> __insertionAdapterOfServiceRouteDb;

  private final EntityDeletionOrUpdateAdapter<ServiceRouteDb> __updateAdapterOfServiceRouteDb;

  // The statement is reused across calls, so each caller must acquire it and release it after use
  // before the next caller can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceRoute;

  // Deletes every row of route_db, since it has no WHERE clause.
  private final SharedSQLiteStatement __preparedStmtOfDeleteServiceRoute_1;

  public ServiceRouteDbDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Builds the adapter and statement objects that hold the SQL text for the methods below.
    this.__insertionAdapterOfServiceRouteDb = new EntityInsertionAdapter<ServiceRouteDb>(__db) {
      @Override
      protected String createQuery() {
        // The columns and placeholders line up one to one, so bind must fill positions 1 to 8 in
        // this order. nullif(?, 0) turns an id of 0 into NULL: an entity whose id is still 0 is
        // written with NULL, which SQLite replaces with a new rowid when id is the table's integer
        // primary key. OR ABORT makes a constraint violation throw and undoes this statement.
        return "INSERT OR ABORT INTO `route_db` (`id`,`route_id`,`date`,`job_start`,`job_finish`,`truck_weight`,`end_date`,`read_only`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceRouteDb value) {
        // Positions follow the column list in createQuery, and each nullable string gets an
        // explicit NULL binding when it is absent.
        stmt.bindLong(1, value.getId());
        if (value.getRoute_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoute_id());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        // job_start and job_finish are bound as integers with no null branch.
        stmt.bindLong(4, value.getJob_start());
        stmt.bindLong(5, value.getJob_finish());
        if (value.getTruck_weight() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTruck_weight());
        }
        if (value.getEnd_date() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEnd_date());
        }
        // read_only is read as a field rather than through a getter, and it is nullable like the
        // other strings.
        if (value.read_only == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.read_only);
        }
      }
    };
    this.__updateAdapterOfServiceRouteDb = new EntityDeletionOrUpdateAdapter<ServiceRouteDb>(__db) {
      @Override
      protected String createQuery() {
        // Every column is rewritten, including id, and position 9 repeats the id for the WHERE
        // clause. If no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `route_db` SET `id` = ?,`route_id` = ?,`date` = ?,`job_start` = ?,`job_finish` = ?,`truck_weight` = ?,`end_date` = ?,`read_only` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ServiceRouteDb value) {
        stmt.bindLong(1, value.getId());
        if (value.getRoute_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoute_id());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        stmt.bindLong(4, value.getJob_start());
        stmt.bindLong(5, value.getJob_finish());
        if (value.getTruck_weight() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTruck_weight());
        }
        if (value.getEnd_date() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEnd_date());
        }
        if (value.read_only == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.read_only);
        }
        // This is the same getId value as position 1, so the row's key is never changed by this
        // update.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteServiceRoute = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose route_id equals the bound value, so several rows sharing one
        // route_id are all deleted.
        final String _query = "DELETE from route_db where route_id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteServiceRoute_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from route_db";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ServiceRouteDb serviceRouteDb) {
    // The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfServiceRouteDb.insert(serviceRouteDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateServiceRoute(final ServiceRouteDb serviceRouteDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, but this method drops that count, so a caller cannot
      // tell whether the id matched any row.
      __updateAdapterOfServiceRouteDb.handle(serviceRouteDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteServiceRoute(final String routeId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is handed back in the outer finally once execution ends, whether or not
    // it succeeded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceRoute.acquire();
    int _argIndex = 1;
    // A null routeId binds NULL, and route_id = NULL is never true in SQL, so the call then
    // deletes nothing.
    if (routeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, routeId);
    }
    try {
      __db.beginTransaction();
      try {
        // The count of affected rows returned here is not used.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteServiceRoute.release(_stmt);
    }
  }

  @Override
  public void deleteServiceRoute() {
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, transaction and release pattern as the delete by route id, with
    // nothing to bind. On an empty table it completes without error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServiceRoute_1.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteServiceRoute_1.release(_stmt);
    }
  }

  @Override
  public boolean check(final String routeId) {
    // EXISTS yields exactly one row holding 1 or 0, and that value is tested against zero. A
    // route_id present on two rows still gives 1 and therefore true.
    final String _sql = "select EXISTS(select * from route_db where route_id=?)";
    // The 1 is the number of arguments to bind, and the pooled query must be released in the
    // finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // The else branch only guards against a cursor with no rows, which this query does not
      // produce.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ServiceRouteDb fetchServiceRoute(final String date) {
    // Several rows can share a date, but only the first one returned is mapped. With no ORDER BY,
    // SQLite decides which row comes first.
    final String _sql = "select * from route_db where date =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws instead of returning misplaced data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "job_start");
      final int _cursorIndexOfJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "job_finish");
      final int _cursorIndexOfTruckWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "truck_weight");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
      final ServiceRouteDb _result;
      if(_cursor.moveToFirst()) {
        _result = new ServiceRouteDb();
        // id is read with getInt, so the stored value is narrowed to int when it is mapped back.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setRoute_id(_cursor.isNull(_cursorIndexOfRouteId) ? null : _cursor.getString(_cursorIndexOfRouteId));
        _result.setDate(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate));
        _result.setJob_start(_cursor.getLong(_cursorIndexOfJobStart));
        _result.setJob_finish(_cursor.getLong(_cursorIndexOfJobFinish));
        _result.setTruck_weight(_cursor.isNull(_cursorIndexOfTruckWeight) ? null : _cursor.getString(_cursorIndexOfTruckWeight));
        _result.setEnd_date(_cursor.isNull(_cursorIndexOfEndDate) ? null : _cursor.getString(_cursorIndexOfEndDate));
        if (_cursor.isNull(_cursorIndexOfReadOnly)) {
          _result.read_only = null;
        } else {
          _result.read_only = _cursor.getString(_cursorIndexOfReadOnly);
        }
      } else {
        // When no row matches, the method returns null rather than an empty object, so callers
        // must check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ServiceRouteDb fetchServiceRouteBasedOnRouteId(final String routeId) {
    // Maps rows the same way as fetchServiceRoute but filters on route_id. A null routeId matches
    // nothing and yields null.
    final String _sql = "select * from route_db where route_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "job_start");
      final int _cursorIndexOfJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "job_finish");
      final int _cursorIndexOfTruckWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "truck_weight");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "read_only");
      final ServiceRouteDb _result;
      if(_cursor.moveToFirst()) {
        _result = new ServiceRouteDb();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setRoute_id(_cursor.isNull(_cursorIndexOfRouteId) ? null : _cursor.getString(_cursorIndexOfRouteId));
        _result.setDate(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate));
        _result.setJob_start(_cursor.getLong(_cursorIndexOfJobStart));
        _result.setJob_finish(_cursor.getLong(_cursorIndexOfJobFinish));
        _result.setTruck_weight(_cursor.isNull(_cursorIndexOfTruckWeight) ? null : _cursor.getString(_cursorIndexOfTruckWeight));
        _result.setEnd_date(_cursor.isNull(_cursorIndexOfEndDate) ? null : _cursor.getString(_cursorIndexOfEndDate));
        if (_cursor.isNull(_cursorIndexOfReadOnly)) {
          _result.read_only = null;
        } else {
          _result.read_only = _cursor.getString(_cursorIndexOfReadOnly);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every column maps directly through bindLong, bindString and the
  // matching cursor getters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
