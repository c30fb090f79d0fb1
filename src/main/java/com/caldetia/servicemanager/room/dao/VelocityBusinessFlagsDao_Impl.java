/*
 * Stores and reads rows of the velocity_business_flag table through Room, where each row carries a
 * route id, a business host URL and a flags string, and reads and deletes find rows by that
 * route/host pair. The constructor builds one insert adapter, one update adapter and two reusable
 * delete statements, all tied to the same database. Each write method runs its statement inside
 * its own transaction on that database. The read returns only the flags column. Every method first
 * asserts it is not running inside a suspending transaction.
 */
package com.caldetia.servicemanager.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caldetia.servicemanager.room.entity.VelocityBusinessFlags;

import java.util.Collections;
import java.util.List;

public final class VelocityBusinessFlagsDao_Impl implements VelocityBusinessFlagsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VelocityBusinessFlags> __insertionAdapterOfVelocityBusinessFlags;

  private final EntityDeletionOrUpdateAdapter<VelocityBusinessFlags> __updateAdapterOfVelocityBusinessFlags;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRouteId;

  public VelocityBusinessFlagsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVelocityBusinessFlags = new EntityInsertionAdapter<VelocityBusinessFlags>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so 0 means "no id yet" and the database supplies
        // one, while a nonzero id such as 7 is stored as given; OR ABORT makes a conflicting row
        // throw instead of replacing the existing one.
        return "INSERT OR ABORT INTO `velocity_business_flag` (`id`,`route_id`,`flags`,`business_host_url`,`business_name`,`business_code`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, VelocityBusinessFlags value) {
        // Parameter indices follow the column order in the query above. Each nullable string field
        // is bound as NULL rather than passed to bindString.
        statement.bindLong(1, value.id);
        if (value.route_id == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.route_id);
        }
        if (value.flags == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.flags);
        }
        if (value.business_host_url == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.business_host_url);
        }
        if (value.business_name == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.business_name);
        }
        if (value.business_code == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.business_code);
        }
      }
    };
    this.__updateAdapterOfVelocityBusinessFlags = new EntityDeletionOrUpdateAdapter<VelocityBusinessFlags>(__db) {
      @Override
      protected String createQuery() {
        // The id is both set and matched, so an update never changes a row's key. An entity whose
        // id matches no row updates nothing.
        return "UPDATE OR ABORT `velocity_business_flag` SET `id` = ?,`route_id` = ?,`flags` = ?,`business_host_url` = ?,`business_name` = ?,`business_code` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, VelocityBusinessFlags value) {
        statement.bindLong(1, value.id);
        if (value.route_id == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.route_id);
        }
        if (value.flags == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.flags);
        }
        if (value.business_host_url == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.business_host_url);
        }
        if (value.business_name == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.business_name);
        }
        if (value.business_code == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.business_code);
        }
        // This seventh parameter fills the WHERE clause. It must stay equal to the id bound at
        // position 1.
        statement.bindLong(7, value.id);
      }
    };
    // Shared statements are compiled once and reused. Each acquire must be paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from velocity_business_flag";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRouteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from velocity_business_flag where route_id =? and business_host_url =?";
        return _query;
      }
    };
  }

  @Override
  public void insertRoute(final VelocityBusinessFlags flags) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block rolls back unless setTransactionSuccessful was reached,
    // so an insert that aborts leaves no partial change behind.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVelocityBusinessFlags.insert(flags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRoute(final VelocityBusinessFlags flags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity, using the binding above.
      __updateAdapterOfVelocityBusinessFlags.handle(flags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The release sits in the outer finally, so the statement goes back for reuse even when the
      // transaction throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByRouteId(final String route_id, final String business_host_url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRouteId.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and since "route_id = NULL" is never true in SQL, such a call
    // deletes nothing.
    if (route_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, route_id);
    }
    _argIndex = 2;
    if (business_host_url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, business_host_url);
    }
    try {
      __db.beginTransaction();
      try {
        // Every row matching both route_id and business_host_url is removed, not just the first
        // one.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByRouteId.release(_stmt);
    }
  }

  @Override
  public String getByRouteId(final String route_id, final String business_host_url) {
    // As with the delete, a null argument matches no row. The table's id is not part of the match.
    final String _sql = "select flags from velocity_business_flag where route_id =? and business_host_url =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (route_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, route_id);
    }
    _argIndex = 2;
    if (business_host_url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, business_host_url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first row the cursor returns is read, even if several rows match. The method
      // returns null both when nothing matches and when the matched flags value is NULL, so
      // callers cannot tell these two cases apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in the finally block, which also runs on the
      // early return above.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Room needs no type converters here because every column is bound as a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
