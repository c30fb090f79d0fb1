/*
 * Stores route records in the SQLite table multi_route and reads them back, implementing
 * MultiRouteDao on top of Room. Writes go through one insertion adapter, one update adapter and
 * three shared delete statements, and each write runs inside its own transaction. Reads fill a
 * pooled query, copy every column of each row into a MultiRoute, and return either a list or only
 * the first row. Every public method follows the Kotlin suspend convention and passes a Callable
 * to CoroutinesRoom.execute, so results arrive through the continuation. All of this shares the
 * one RoomDatabase given to the constructor, and the SQL column order, bind indexes and cursor
 * mapping must stay in step.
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

import com.caldetia.servicemanager.room.entity.MultiRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each MultiRouteDao method is backed here by explicit SQL, explicit binding and explicit cursor
 * mapping. The entity's twenty columns therefore appear in the same order in the insert, the
 * update and each of the six readers. Changing a column of MultiRoute means changing every one of
 * those places, because none of them is derived from another.
 */
public final class MultiRouteDao_Impl implements MultiRouteDao {
    /**
     * The database that every adapter, shared statement and query in this class runs against. The
     * write methods also use it to begin, mark and end the transactions they wrap around their
     * statements.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE statement. insertMultiRoute is its only caller here
     * and gets back the row id that the insert produces.
     */
    private final EntityInsertionAdapter<MultiRoute> __insertionAdapterOfMultiRoute;

    /**
     * Binds the UPDATE OR ABORT statement keyed on id. updateMultiRoute uses it and receives the
     * count of rows the update changed.
     */
    private final EntityDeletionOrUpdateAdapter<MultiRoute> __updateAdapterOfMultiRoute;

    /**
     * Compiled once and reused by deleteAll. Every acquire of it must be paired with a release, or
     * later calls can no longer get the cached statement back.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Parameterised delete used by deleteByDate; its single placeholder is rebound on every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByDate;

    /**
     * Parameterised delete used by deleteByRouteId; it has the same single-placeholder shape as
     * the date delete but runs against route_id.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByRouteId;

    /**
     * Only stores the database and creates the adapters and shared statements. Each createQuery is
     * called later, when its statement is first acquired, so no SQL is compiled or run while this
     * constructor executes.
     */
    public MultiRouteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // In this anonymous adapter, createQuery and bind must agree: placeholder n in the SQL
        // receives the value bound at index n. The twenty listed columns are therefore filled by
        // indexes 1 to 20 in the bind method below.
        this.__insertionAdapterOfMultiRoute = new EntityInsertionAdapter<MultiRoute>(__db) {
            @Override
            protected String createQuery() {
                // A 0 id is wrapped in nullif and so reaches the table as NULL, which lets SQLite
                // assign a fresh rowid when id is an integer primary key. Any other id is written
                // as given. Because of INSERT OR REPLACE, a clash with an existing id replaces
                // that row.
                return "INSERT OR REPLACE INTO `multi_route` (`id`,`route_id`,`route_date`,`route_end_date`,`route_date_timestamp`,`route_end_date_timestamp`,`route_name`,`route_start_location`,`route_end_location`,`no_of_orders`,`route_status`,`route_start_time`,`route_end_time`,`isSync`,`schedules_cache_key`,`sr_route_start_time`,`sr_route_end_time`,`route_job_start`,`route_job_finish`,`active_route`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills all twenty placeholders from the entity each time a route is inserted. Object
            // fields are checked and bound as SQL NULL when missing. Values bound without a check
            // go straight in as integers, and the two flags become 1 or 0.
            @Override
            protected void bind(SupportSQLiteStatement stmt, MultiRoute value) {
                // Index 1 feeds nullif(?, 0). The id is bound exactly as the entity holds it, so
                // the switch from 0 to NULL happens in SQL rather than in Java.
                stmt.bindLong(1, value.getId());
                // Every index is bound on every call, whether the value is null or not. This way
                // no placeholder depends on what an earlier insert through the same reused
                // statement left behind.
                if (value.getRoute_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRoute_id());
                }
                // route_date is written as text exactly as the entity holds it. deleteByDate and
                // the date readers later match it by suffix, so the text format callers choose
                // decides what those matches catch.
                if (value.getRoute_date() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRoute_date());
                }
                if (value.getRoute_end_date() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRoute_end_date());
                }
                // Both timestamps go in as 64-bit integers with no null branch. The span queries
                // compare against these two columns, while route_date and route_end_date are
                // stored separately as text. Nothing here keeps the text and numeric forms in
                // agreement.
                stmt.bindLong(5, value.getRoute_date_timestamp());
                stmt.bindLong(6, value.getRoute_end_date_timestamp());
                if (value.getRoute_name() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getRoute_name());
                }
                if (value.getRoute_start_location() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getRoute_start_location());
                }
                if (value.getRoute_end_location() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getRoute_end_location());
                }
                // The order count is widened to a long for binding. The readers bring it back with
                // getInt.
                stmt.bindLong(10, value.getNo_of_orders());
                if (value.getRoute_status() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getRoute_status());
                }
                // route_start_time is the sort key for fetchRoutesByDate and
                // fetchSchedulesRouteByRouteDate, and the second sort key for
                // fetchAllRoutesBtwDates. The values stored here therefore decide the order those
                // readers return.
                stmt.bindLong(12, value.getRoute_start_time());
                stmt.bindLong(13, value.getRoute_end_time());
                // SQLite has no boolean type, so isSync is stored as the integer 1 for true and 0
                // for false. The readers turn it back into a boolean with a nonzero test.
                final int _tmp = value.isSync() ? 1 : 0;
                stmt.bindLong(14, _tmp);
                if (value.getSchedules_cache_key() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSchedules_cache_key());
                }
                if (value.getSr_route_start_time() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSr_route_start_time());
                }
                if (value.getSr_route_end_time() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSr_route_end_time());
                }
                if (value.getRoute_job_start() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getRoute_job_start());
                }
                if (value.getRoute_job_finish() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getRoute_job_finish());
                }
                // active_route gets the same 1/0 encoding as isSync at index 14. It fills the last
                // of the twenty placeholders, so its index must stay 20 to match the column list.
                final int _tmp_1 = value.getActive_route() ? 1 : 0;
                stmt.bindLong(20, _tmp_1);
            }
        };
        // Uses the insert's column order for indexes 1 to 20 and adds index 21 for the WHERE
        // clause that picks the row.
        this.__updateAdapterOfMultiRoute = new EntityDeletionOrUpdateAdapter<MultiRoute>(__db) {
            @Override
            protected String createQuery() {
                // With OR ABORT, a constraint failure stops this statement and raises an exception
                // instead of replacing or skipping rows. updateMultiRoute then never marks its
                // transaction successful, so nothing is committed. Rows are matched only by id, so
                // an entity whose id is not in the table changes nothing and the reported count is
                // 0.
                return "UPDATE OR ABORT `multi_route` SET `id` = ?,`route_id` = ?,`route_date` = ?,`route_end_date` = ?,`route_date_timestamp` = ?,`route_end_date_timestamp` = ?,`route_name` = ?,`route_start_location` = ?,`route_end_location` = ?,`no_of_orders` = ?,`route_status` = ?,`route_start_time` = ?,`route_end_time` = ?,`isSync` = ?,`schedules_cache_key` = ?,`sr_route_start_time` = ?,`sr_route_end_time` = ?,`route_job_start` = ?,`route_job_finish` = ?,`active_route` = ? WHERE `id` = ?";
            }

            // Indexes 1 to 20 carry the new values in the same order as the insert's bind, and
            // index 21 selects which row receives them.
            @Override
            protected void bind(SupportSQLiteStatement stmt, MultiRoute value) {
                // There is no nullif here, unlike the insert, so an entity whose id is still 0 is
                // bound as 0 and only matches a row stored with id 0.
                stmt.bindLong(1, value.getId());
                if (value.getRoute_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRoute_id());
                }
                if (value.getRoute_date() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRoute_date());
                }
                if (value.getRoute_end_date() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRoute_end_date());
                }
                // The update rewrites both timestamps too, so the span queries see the new range
                // as soon as the transaction commits.
                stmt.bindLong(5, value.getRoute_date_timestamp());
                stmt.bindLong(6, value.getRoute_end_date_timestamp());
                if (value.getRoute_name() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getRoute_name());
                }
                if (value.getRoute_start_location() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getRoute_start_location());
                }
                if (value.getRoute_end_location() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getRoute_end_location());
                }
                stmt.bindLong(10, value.getNo_of_orders());
                if (value.getRoute_status() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getRoute_status());
                }
                stmt.bindLong(12, value.getRoute_start_time());
                stmt.bindLong(13, value.getRoute_end_time());
                // The flags are encoded exactly as in the insert, so a route written by either
                // path reads back the same way.
                final int _tmp = value.isSync() ? 1 : 0;
                stmt.bindLong(14, _tmp);
                if (value.getSchedules_cache_key() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSchedules_cache_key());
                }
                if (value.getSr_route_start_time() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSr_route_start_time());
                }
                if (value.getSr_route_end_time() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSr_route_end_time());
                }
                if (value.getRoute_job_start() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getRoute_job_start());
                }
                if (value.getRoute_job_finish() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getRoute_job_finish());
                }
                final int _tmp_1 = value.getActive_route() ? 1 : 0;
                stmt.bindLong(20, _tmp_1);
                // The WHERE id is taken from the same getter as index 1. The SET and WHERE ids are
                // therefore equal, and an update leaves the row's key unchanged.
                stmt.bindLong(21, value.getId());
            }
        };
        // Removes every row with no condition. The compiled statement is kept and handed out again
        // by acquire on each deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM multi_route";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Prepending '%' makes LIKE match any route_date that ends with the argument. For
                // example, the argument "15" removes rows whose route_date is "x15" or "15", but
                // not "150". SQLite's LIKE ignores ASCII letter case by default, and a % or _
                // inside the argument also acts as a wildcard.
                final String _query = "DELETE FROM multi_route WHERE route_date LIKE '%' || ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByRouteId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Uses the same suffix match as the date delete, applied to route_id. For example,
                // the argument "42" removes rows whose route_id is "42" and also those whose
                // route_id is "142".
                final String _query = "DELETE FROM multi_route WHERE route_id LIKE '%' || ?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one route and returns the row id of the written row. The Object return
     * follows the Kotlin suspend convention: it is either the Long itself or the suspension
     * marker, with the value delivered later through $completion.
     */
    @Override
    public Object insertMultiRoute(final MultiRoute multiRoute,
            Continuation<? super Long> $completion) {
        // The true flag marks this as transactional work, so Room runs it on its transaction
        // dispatcher. If this thread is already inside a transaction on the open database, execute
        // calls the callable directly instead.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The explicit transaction wraps the single statement so that a failure rolls
                // back. If a caller already holds a transaction, this one nests inside it and
                // commits only when the outer one does.
                __db.beginTransaction();
                try {
                    // When the id is 0, the new row gets a fresh id and that id comes back. When a
                    // nonzero id is already in the table, the old row is replaced and the id of
                    // the newly written row comes back.
                    final Long _result = __insertionAdapterOfMultiRoute.insertAndReturnId(multiRoute);
                    // The transaction is marked successful only after the insert has returned. If
                    // insertAndReturnId throws, this step is skipped, endTransaction rolls the
                    // change back, and the exception reaches the coroutine.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    // Runs on success and on failure alike, so the transaction opened above is
                    // always closed. Whether it commits depends on whether the success flag was
                    // set just before.
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Updates the row whose id matches the entity and returns how many rows changed. The result is
     * 0 when no row has that id.
     */
    @Override
    public Object updateMultiRoute(final MultiRoute multiRoute,
            Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle binds the entity and runs the update, returning the changed-row
                    // count. The transaction steps around it mirror insertMultiRoute, so a failed
                    // update is rolled back and the exception is rethrown.
                    final Integer _result = __updateAdapterOfMultiRoute.handle(multiRoute);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Empties multi_route entirely and returns Unit. The caller gets no count of the rows removed.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> $completion) {
        // Follows the same write pattern as the two filtered deletes: acquire the shared
        // statement, run it inside a transaction, then release it.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Takes the shared compiled statement. If another thread is already holding it,
                // Room hands out a freshly compiled one instead, so concurrent deletes do not
                // share bindings.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        // executeUpdateDelete returns the number of rows removed, but that value
                        // is dropped here and the method yields Unit.INSTANCE.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    // The outer finally returns the statement whatever happened in the
                    // transaction. Skipping it would leave the shared statement marked as in use,
                    // and every later call would then compile a new one.
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Deletes every route whose route_date ends with date, inside one transaction, and returns
     * Unit.
     */
    @Override
    public Object deleteByDate(final String date, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDate.acquire();
                int _argIndex = 1;
                // A null date is bound as NULL. Since '%' || NULL is NULL and LIKE against NULL is
                // never true, a null argument deletes nothing.
                if (date == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, date);
                }
                // The argument is bound before the transaction opens. The statement is returned to
                // the pool only after the transaction has ended.
                try {
                    __db.beginTransaction();
                    try {
                        // If the delete fails, setTransactionSuccessful is skipped and the table
                        // is left as it was before the call.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteByDate.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Deletes routes whose route_id ends with routeId. It uses the same acquire, bind, transaction
     * and release sequence as deleteByDate.
     */
    @Override
    public Object deleteByRouteId(final String routeId, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRouteId.acquire();
                int _argIndex = 1;
                // As in deleteByDate, a null routeId produces a NULL pattern, so no row matches
                // and nothing is removed.
                if (routeId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, routeId);
                }
                try {
                    // Nesting behaves as in the other writes: when called inside a caller's
                    // transaction, the removal commits only together with that transaction.
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteByRouteId.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Returns every route in ascending id order, or an empty list when the table is empty. Like
     * the other readers, it opens no explicit transaction.
     */
    @Override
    public Object fetchRoutes(Continuation<? super List<MultiRoute>> $completion) {
        // The SQL has no placeholders, so the pooled query below is sized for 0 arguments.
        final String _sql = "select * from multi_route ORDER BY id ASC";
        // Takes a pooled query object. It must be released once the cursor is finished, which the
        // finally block at the end of the callable does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The signal is handed to CoroutinesRoom.execute, which cancels it if the calling
        // coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false flag marks this as a read outside any transaction, so Room may run it on its
        // query dispatcher rather than the transaction one.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MultiRoute>>() {
            @Override
            public List<MultiRoute> call() throws Exception {
                // maybeCopy is false, so the cursor is used directly rather than copied into
                // memory first. It stays open until the finally block closes it.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each column's position is looked up once, before the loop, rather than once
                    // per row. getColumnIndexOrThrow throws if a name is missing, which with
                    // select * happens only if the table lacks one of the entity's columns.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
                    final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
                    final int _cursorIndexOfRouteEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date");
                    final int _cursorIndexOfRouteDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date_timestamp");
                    final int _cursorIndexOfRouteEndDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date_timestamp");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
                    final int _cursorIndexOfRouteStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_location");
                    final int _cursorIndexOfRouteEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_location");
                    final int _cursorIndexOfNoOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_orders");
                    final int _cursorIndexOfRouteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "route_status");
                    final int _cursorIndexOfRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_time");
                    final int _cursorIndexOfRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_time");
                    final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
                    final int _cursorIndexOfSchedulesCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules_cache_key");
                    final int _cursorIndexOfSrRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_start_time");
                    final int _cursorIndexOfSrRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_end_time");
                    final int _cursorIndexOfRouteJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_start");
                    final int _cursorIndexOfRouteJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_finish");
                    final int _cursorIndexOfActiveRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "active_route");
                    // The list is sized from the row count so it does not grow while filling. An
                    // empty result gives an empty list, never null.
                    final List<MultiRoute> _result = new ArrayList<MultiRoute>(_cursor.getCount());
                    // The cursor starts before the first row, so each pass of moveToNext reads one
                    // row and the loop stops after the last.
                    while (_cursor.moveToNext()) {
                        final MultiRoute _item;
                        _item = new MultiRoute();
                        final int _tmpId;
                        // The id comes back through getInt, so the value the entity receives is an
                        // int even though the insert bound it with bindLong.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpRoute_id;
                        // Each text column is tested with isNull first, so that SQL NULL becomes a
                        // Java null on the entity without relying on what getString returns for
                        // NULL.
                        if (_cursor.isNull(_cursorIndexOfRouteId)) {
                            _tmpRoute_id = null;
                        } else {
                            _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
                        }
                        _item.setRoute_id(_tmpRoute_id);
                        final String _tmpRoute_date;
                        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
                            _tmpRoute_date = null;
                        } else {
                            _tmpRoute_date = _cursor.getString(_cursorIndexOfRouteDate);
                        }
                        _item.setRoute_date(_tmpRoute_date);
                        final String _tmpRoute_end_date;
                        if (_cursor.isNull(_cursorIndexOfRouteEndDate)) {
                            _tmpRoute_end_date = null;
                        } else {
                            _tmpRoute_end_date = _cursor.getString(_cursorIndexOfRouteEndDate);
                        }
                        _item.setRoute_end_date(_tmpRoute_end_date);
                        final long _tmpRoute_date_timestamp;
                        // The timestamps are read with getLong, matching the bindLong used when
                        // writing, so their full 64-bit values round-trip.
                        _tmpRoute_date_timestamp = _cursor.getLong(_cursorIndexOfRouteDateTimestamp);
                        _item.setRoute_date_timestamp(_tmpRoute_date_timestamp);
                        final long _tmpRoute_end_date_timestamp;
                        _tmpRoute_end_date_timestamp = _cursor.getLong(_cursorIndexOfRouteEndDateTimestamp);
                        _item.setRoute_end_date_timestamp(_tmpRoute_end_date_timestamp);
                        final String _tmpRoute_name;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRoute_name = null;
                        } else {
                            _tmpRoute_name = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _item.setRoute_name(_tmpRoute_name);
                        final String _tmpRoute_start_location;
                        if (_cursor.isNull(_cursorIndexOfRouteStartLocation)) {
                            _tmpRoute_start_location = null;
                        } else {
                            _tmpRoute_start_location = _cursor.getString(_cursorIndexOfRouteStartLocation);
                        }
                        _item.setRoute_start_location(_tmpRoute_start_location);
                        final String _tmpRoute_end_location;
                        if (_cursor.isNull(_cursorIndexOfRouteEndLocation)) {
                            _tmpRoute_end_location = null;
                        } else {
                            _tmpRoute_end_location = _cursor.getString(_cursorIndexOfRouteEndLocation);
                        }
                        _item.setRoute_end_location(_tmpRoute_end_location);
                        final int _tmpNo_of_orders;
                        _tmpNo_of_orders = _cursor.getInt(_cursorIndexOfNoOfOrders);
                        _item.setNo_of_orders(_tmpNo_of_orders);
                        final String _tmpRoute_status;
                        if (_cursor.isNull(_cursorIndexOfRouteStatus)) {
                            _tmpRoute_status = null;
                        } else {
                            _tmpRoute_status = _cursor.getString(_cursorIndexOfRouteStatus);
                        }
                        _item.setRoute_status(_tmpRoute_status);
                        final int _tmpRoute_start_time;
                        _tmpRoute_start_time = _cursor.getInt(_cursorIndexOfRouteStartTime);
                        _item.setRoute_start_time(_tmpRoute_start_time);
                        final int _tmpRoute_end_time;
                        _tmpRoute_end_time = _cursor.getInt(_cursorIndexOfRouteEndTime);
                        _item.setRoute_end_time(_tmpRoute_end_time);
                        final boolean _tmpIsSync;
                        final int _tmp;
                        // The stored 1/0 flag becomes a boolean by testing it against zero. Any
                        // nonzero value, for example 2, also reads back as true.
                        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                        _tmpIsSync = _tmp != 0;
                        _item.setSync(_tmpIsSync);
                        final String _tmpSchedules_cache_key;
                        if (_cursor.isNull(_cursorIndexOfSchedulesCacheKey)) {
                            _tmpSchedules_cache_key = null;
                        } else {
                            _tmpSchedules_cache_key = _cursor.getString(_cursorIndexOfSchedulesCacheKey);
                        }
                        _item.setSchedules_cache_key(_tmpSchedules_cache_key);
                        final String _tmpSr_route_start_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteStartTime)) {
                            _tmpSr_route_start_time = null;
                        } else {
                            _tmpSr_route_start_time = _cursor.getString(_cursorIndexOfSrRouteStartTime);
                        }
                        _item.setSr_route_start_time(_tmpSr_route_start_time);
                        final String _tmpSr_route_end_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteEndTime)) {
                            _tmpSr_route_end_time = null;
                        } else {
                            _tmpSr_route_end_time = _cursor.getString(_cursorIndexOfSrRouteEndTime);
                        }
                        _item.setSr_route_end_time(_tmpSr_route_end_time);
                        final String _tmpRoute_job_start;
                        if (_cursor.isNull(_cursorIndexOfRouteJobStart)) {
                            _tmpRoute_job_start = null;
                        } else {
                            _tmpRoute_job_start = _cursor.getString(_cursorIndexOfRouteJobStart);
                        }
                        _item.setRoute_job_start(_tmpRoute_job_start);
                        final String _tmpRoute_job_finish;
                        if (_cursor.isNull(_cursorIndexOfRouteJobFinish)) {
                            _tmpRoute_job_finish = null;
                        } else {
                            _tmpRoute_job_finish = _cursor.getString(_cursorIndexOfRouteJobFinish);
                        }
                        _item.setRoute_job_finish(_tmpRoute_job_finish);
                        final boolean _tmpActive_route;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActiveRoute);
                        _tmpActive_route = _tmp_1 != 0;
                        _item.setActive_route(_tmpActive_route);
                        // Each fully filled MultiRoute is appended in cursor order, so the list
                        // keeps the order set by the SQL ORDER BY.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the query object goes back to the pool, and both
                    // steps run even when mapping throws. The RoomSQLiteQuery must not be used
                    // after release.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns all routes whose route_date ends with date, with the earliest route_start_time
     * first. It returns an empty list when nothing matches.
     */
    @Override
    public Object fetchRoutesByDate(final String date,
            Continuation<? super List<MultiRoute>> $completion) {
        // Uses the same suffix LIKE as deleteByDate, so the argument "07" also picks rows whose
        // date text merely ends in "07". Rows with equal route_start_time come back in no order
        // that SQLite guarantees.
        final String _sql = "select * from multi_route WHERE route_date LIKE '%' || ? ORDER BY route_start_time ASC ";
        // The pooled query is sized for exactly one argument, matching the single placeholder in
        // the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The argument is bound here, on the calling thread, before execute, so the query already
        // carries it when the callable runs. A null date matches no row.
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MultiRoute>>() {
            @Override
            public List<MultiRoute> call() throws Exception {
                // The query runs here, on the dispatcher Room chose, after the argument was bound
                // on the caller's side.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
                    final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
                    final int _cursorIndexOfRouteEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date");
                    final int _cursorIndexOfRouteDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date_timestamp");
                    final int _cursorIndexOfRouteEndDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date_timestamp");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
                    final int _cursorIndexOfRouteStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_location");
                    final int _cursorIndexOfRouteEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_location");
                    final int _cursorIndexOfNoOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_orders");
                    final int _cursorIndexOfRouteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "route_status");
                    final int _cursorIndexOfRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_time");
                    final int _cursorIndexOfRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_time");
                    final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
                    final int _cursorIndexOfSchedulesCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules_cache_key");
                    final int _cursorIndexOfSrRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_start_time");
                    final int _cursorIndexOfSrRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_end_time");
                    final int _cursorIndexOfRouteJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_start");
                    final int _cursorIndexOfRouteJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_finish");
                    final int _cursorIndexOfActiveRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "active_route");
                    // From this point the row mapping is column for column the same as in
                    // fetchRoutes; only the SQL and its arguments differ.
                    final List<MultiRoute> _result = new ArrayList<MultiRoute>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MultiRoute _item;
                        _item = new MultiRoute();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpRoute_id;
                        if (_cursor.isNull(_cursorIndexOfRouteId)) {
                            _tmpRoute_id = null;
                        } else {
                            _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
                        }
                        _item.setRoute_id(_tmpRoute_id);
                        final String _tmpRoute_date;
                        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
                            _tmpRoute_date = null;
                        } else {
                            _tmpRoute_date = _cursor.getString(_cursorIndexOfRouteDate);
                        }
                        _item.setRoute_date(_tmpRoute_date);
                        final String _tmpRoute_end_date;
                        if (_cursor.isNull(_cursorIndexOfRouteEndDate)) {
                            _tmpRoute_end_date = null;
                        } else {
                            _tmpRoute_end_date = _cursor.getString(_cursorIndexOfRouteEndDate);
                        }
                        _item.setRoute_end_date(_tmpRoute_end_date);
                        final long _tmpRoute_date_timestamp;
                        _tmpRoute_date_timestamp = _cursor.getLong(_cursorIndexOfRouteDateTimestamp);
                        _item.setRoute_date_timestamp(_tmpRoute_date_timestamp);
                        final long _tmpRoute_end_date_timestamp;
                        _tmpRoute_end_date_timestamp = _cursor.getLong(_cursorIndexOfRouteEndDateTimestamp);
                        _item.setRoute_end_date_timestamp(_tmpRoute_end_date_timestamp);
                        final String _tmpRoute_name;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRoute_name = null;
                        } else {
                            _tmpRoute_name = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _item.setRoute_name(_tmpRoute_name);
                        final String _tmpRoute_start_location;
                        if (_cursor.isNull(_cursorIndexOfRouteStartLocation)) {
                            _tmpRoute_start_location = null;
                        } else {
                            _tmpRoute_start_location = _cursor.getString(_cursorIndexOfRouteStartLocation);
                        }
                        _item.setRoute_start_location(_tmpRoute_start_location);
                        final String _tmpRoute_end_location;
                        if (_cursor.isNull(_cursorIndexOfRouteEndLocation)) {
                            _tmpRoute_end_location = null;
                        } else {
                            _tmpRoute_end_location = _cursor.getString(_cursorIndexOfRouteEndLocation);
                        }
                        _item.setRoute_end_location(_tmpRoute_end_location);
                        final int _tmpNo_of_orders;
                        _tmpNo_of_orders = _cursor.getInt(_cursorIndexOfNoOfOrders);
                        _item.setNo_of_orders(_tmpNo_of_orders);
                        final String _tmpRoute_status;
                        if (_cursor.isNull(_cursorIndexOfRouteStatus)) {
                            _tmpRoute_status = null;
                        } else {
                            _tmpRoute_status = _cursor.getString(_cursorIndexOfRouteStatus);
                        }
                        _item.setRoute_status(_tmpRoute_status);
                        final int _tmpRoute_start_time;
                        _tmpRoute_start_time = _cursor.getInt(_cursorIndexOfRouteStartTime);
                        _item.setRoute_start_time(_tmpRoute_start_time);
                        final int _tmpRoute_end_time;
                        _tmpRoute_end_time = _cursor.getInt(_cursorIndexOfRouteEndTime);
                        _item.setRoute_end_time(_tmpRoute_end_time);
                        final boolean _tmpIsSync;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                        _tmpIsSync = _tmp != 0;
                        _item.setSync(_tmpIsSync);
                        final String _tmpSchedules_cache_key;
                        if (_cursor.isNull(_cursorIndexOfSchedulesCacheKey)) {
                            _tmpSchedules_cache_key = null;
                        } else {
                            _tmpSchedules_cache_key = _cursor.getString(_cursorIndexOfSchedulesCacheKey);
                        }
                        _item.setSchedules_cache_key(_tmpSchedules_cache_key);
                        final String _tmpSr_route_start_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteStartTime)) {
                            _tmpSr_route_start_time = null;
                        } else {
                            _tmpSr_route_start_time = _cursor.getString(_cursorIndexOfSrRouteStartTime);
                        }
                        _item.setSr_route_start_time(_tmpSr_route_start_time);
                        final String _tmpSr_route_end_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteEndTime)) {
                            _tmpSr_route_end_time = null;
                        } else {
                            _tmpSr_route_end_time = _cursor.getString(_cursorIndexOfSrRouteEndTime);
                        }
                        _item.setSr_route_end_time(_tmpSr_route_end_time);
                        final String _tmpRoute_job_start;
                        if (_cursor.isNull(_cursorIndexOfRouteJobStart)) {
                            _tmpRoute_job_start = null;
                        } else {
                            _tmpRoute_job_start = _cursor.getString(_cursorIndexOfRouteJobStart);
                        }
                        _item.setRoute_job_start(_tmpRoute_job_start);
                        final String _tmpRoute_job_finish;
                        if (_cursor.isNull(_cursorIndexOfRouteJobFinish)) {
                            _tmpRoute_job_finish = null;
                        } else {
                            _tmpRoute_job_finish = _cursor.getString(_cursorIndexOfRouteJobFinish);
                        }
                        _item.setRoute_job_finish(_tmpRoute_job_finish);
                        final boolean _tmpActive_route;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActiveRoute);
                        _tmpActive_route = _tmp_1 != 0;
                        _item.setActive_route(_tmpActive_route);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns the routes whose stored span contains both given timestamps, ordered by start
     * timestamp and then by start time.
     */
    @Override
    public Object fetchAllRoutesBtwDates(final long startTimestamp, final long endTimestamp,
            Continuation<? super List<MultiRoute>> $completion) {
        // The condition reads as route_date_timestamp <= startTimestamp and endTimestamp <=
        // route_end_date_timestamp, so a route's span must cover the whole requested range. For a
        // route from 100 to 200, start 120 with end 180 matches, while start 90 or end 210 does
        // not. ASC is written only after route_start_time; route_date_timestamp also sorts
        // ascending, which is the default.
        final String _sql = "select * from multi_route WHERE ?>= route_date_timestamp AND ?<=route_end_date_timestamp ORDER BY route_date_timestamp, route_start_time ASC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // startTimestamp fills the first placeholder and endTimestamp the second, in the order
        // they appear in the SQL. Both are primitive longs, so neither needs a null branch.
        _statement.bindLong(_argIndex, startTimestamp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endTimestamp);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MultiRoute>>() {
            @Override
            public List<MultiRoute> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
                    final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
                    final int _cursorIndexOfRouteEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date");
                    final int _cursorIndexOfRouteDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date_timestamp");
                    final int _cursorIndexOfRouteEndDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date_timestamp");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
                    final int _cursorIndexOfRouteStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_location");
                    final int _cursorIndexOfRouteEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_location");
                    final int _cursorIndexOfNoOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_orders");
                    final int _cursorIndexOfRouteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "route_status");
                    final int _cursorIndexOfRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_time");
                    final int _cursorIndexOfRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_time");
                    final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
                    final int _cursorIndexOfSchedulesCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules_cache_key");
                    final int _cursorIndexOfSrRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_start_time");
                    final int _cursorIndexOfSrRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_end_time");
                    final int _cursorIndexOfRouteJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_start");
                    final int _cursorIndexOfRouteJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_finish");
                    final int _cursorIndexOfActiveRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "active_route");
                    final List<MultiRoute> _result = new ArrayList<MultiRoute>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MultiRoute _item;
                        _item = new MultiRoute();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpRoute_id;
                        if (_cursor.isNull(_cursorIndexOfRouteId)) {
                            _tmpRoute_id = null;
                        } else {
                            _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
                        }
                        _item.setRoute_id(_tmpRoute_id);
                        final String _tmpRoute_date;
                        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
                            _tmpRoute_date = null;
                        } else {
                            _tmpRoute_date = _cursor.getString(_cursorIndexOfRouteDate);
                        }
                        _item.setRoute_date(_tmpRoute_date);
                        final String _tmpRoute_end_date;
                        if (_cursor.isNull(_cursorIndexOfRouteEndDate)) {
                            _tmpRoute_end_date = null;
                        } else {
                            _tmpRoute_end_date = _cursor.getString(_cursorIndexOfRouteEndDate);
                        }
                        _item.setRoute_end_date(_tmpRoute_end_date);
                        final long _tmpRoute_date_timestamp;
                        _tmpRoute_date_timestamp = _cursor.getLong(_cursorIndexOfRouteDateTimestamp);
                        _item.setRoute_date_timestamp(_tmpRoute_date_timestamp);
                        final long _tmpRoute_end_date_timestamp;
                        _tmpRoute_end_date_timestamp = _cursor.getLong(_cursorIndexOfRouteEndDateTimestamp);
                        _item.setRoute_end_date_timestamp(_tmpRoute_end_date_timestamp);
                        final String _tmpRoute_name;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRoute_name = null;
                        } else {
                            _tmpRoute_name = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _item.setRoute_name(_tmpRoute_name);
                        final String _tmpRoute_start_location;
                        if (_cursor.isNull(_cursorIndexOfRouteStartLocation)) {
                            _tmpRoute_start_location = null;
                        } else {
                            _tmpRoute_start_location = _cursor.getString(_cursorIndexOfRouteStartLocation);
                        }
                        _item.setRoute_start_location(_tmpRoute_start_location);
                        final String _tmpRoute_end_location;
                        if (_cursor.isNull(_cursorIndexOfRouteEndLocation)) {
                            _tmpRoute_end_location = null;
                        } else {
                            _tmpRoute_end_location = _cursor.getString(_cursorIndexOfRouteEndLocation);
                        }
                        _item.setRoute_end_location(_tmpRoute_end_location);
                        final int _tmpNo_of_orders;
                        _tmpNo_of_orders = _cursor.getInt(_cursorIndexOfNoOfOrders);
                        _item.setNo_of_orders(_tmpNo_of_orders);
                        final String _tmpRoute_status;
                        if (_cursor.isNull(_cursorIndexOfRouteStatus)) {
                            _tmpRoute_status = null;
                        } else {
                            _tmpRoute_status = _cursor.getString(_cursorIndexOfRouteStatus);
                        }
                        _item.setRoute_status(_tmpRoute_status);
                        final int _tmpRoute_start_time;
                        _tmpRoute_start_time = _cursor.getInt(_cursorIndexOfRouteStartTime);
                        _item.setRoute_start_time(_tmpRoute_start_time);
                        final int _tmpRoute_end_time;
                        _tmpRoute_end_time = _cursor.getInt(_cursorIndexOfRouteEndTime);
                        _item.setRoute_end_time(_tmpRoute_end_time);
                        final boolean _tmpIsSync;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                        _tmpIsSync = _tmp != 0;
                        _item.setSync(_tmpIsSync);
                        final String _tmpSchedules_cache_key;
                        if (_cursor.isNull(_cursorIndexOfSchedulesCacheKey)) {
                            _tmpSchedules_cache_key = null;
                        } else {
                            _tmpSchedules_cache_key = _cursor.getString(_cursorIndexOfSchedulesCacheKey);
                        }
                        _item.setSchedules_cache_key(_tmpSchedules_cache_key);
                        final String _tmpSr_route_start_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteStartTime)) {
                            _tmpSr_route_start_time = null;
                        } else {
                            _tmpSr_route_start_time = _cursor.getString(_cursorIndexOfSrRouteStartTime);
                        }
                        _item.setSr_route_start_time(_tmpSr_route_start_time);
                        final String _tmpSr_route_end_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteEndTime)) {
                            _tmpSr_route_end_time = null;
                        } else {
                            _tmpSr_route_end_time = _cursor.getString(_cursorIndexOfSrRouteEndTime);
                        }
                        _item.setSr_route_end_time(_tmpSr_route_end_time);
                        final String _tmpRoute_job_start;
                        if (_cursor.isNull(_cursorIndexOfRouteJobStart)) {
                            _tmpRoute_job_start = null;
                        } else {
                            _tmpRoute_job_start = _cursor.getString(_cursorIndexOfRouteJobStart);
                        }
                        _item.setRoute_job_start(_tmpRoute_job_start);
                        final String _tmpRoute_job_finish;
                        if (_cursor.isNull(_cursorIndexOfRouteJobFinish)) {
                            _tmpRoute_job_finish = null;
                        } else {
                            _tmpRoute_job_finish = _cursor.getString(_cursorIndexOfRouteJobFinish);
                        }
                        _item.setRoute_job_finish(_tmpRoute_job_finish);
                        final boolean _tmpActive_route;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActiveRoute);
                        _tmpActive_route = _tmp_1 != 0;
                        _item.setActive_route(_tmpActive_route);
                        _result.add(_item);
                    }
                    // The result is an empty list, not null, when no route spans the requested
                    // range.
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns the first route, in ascending id order, whose route_id ends with routeId, or null
     * when none does.
     */
    @Override
    public Object fetchRouteByRouteId(final String routeId,
            Continuation<? super MultiRoute> $completion) {
        // With a suffix match several rows can qualify; for example, "7" matches "17" and "27".
        // Ordering by id means the lowest id among them is returned.
        final String _sql = "select * from multi_route WHERE route_id LIKE '%' || ? ORDER BY id ASC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (routeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, routeId);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MultiRoute>() {
            @Override
            public MultiRoute call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
                    final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
                    final int _cursorIndexOfRouteEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date");
                    final int _cursorIndexOfRouteDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date_timestamp");
                    final int _cursorIndexOfRouteEndDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date_timestamp");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
                    final int _cursorIndexOfRouteStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_location");
                    final int _cursorIndexOfRouteEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_location");
                    final int _cursorIndexOfNoOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_orders");
                    final int _cursorIndexOfRouteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "route_status");
                    final int _cursorIndexOfRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_time");
                    final int _cursorIndexOfRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_time");
                    final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
                    final int _cursorIndexOfSchedulesCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules_cache_key");
                    final int _cursorIndexOfSrRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_start_time");
                    final int _cursorIndexOfSrRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_end_time");
                    final int _cursorIndexOfRouteJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_start");
                    final int _cursorIndexOfRouteJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_finish");
                    final int _cursorIndexOfActiveRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "active_route");
                    // _result is final and assigned on each branch, so the method returns either a
                    // fully mapped entity or null.
                    final MultiRoute _result;
                    // Only the first row is read. moveToFirst returns false for an empty result,
                    // which leads to the null branch.
                    if (_cursor.moveToFirst()) {
                        _result = new MultiRoute();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpRoute_id;
                        if (_cursor.isNull(_cursorIndexOfRouteId)) {
                            _tmpRoute_id = null;
                        } else {
                            _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
                        }
                        _result.setRoute_id(_tmpRoute_id);
                        final String _tmpRoute_date;
                        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
                            _tmpRoute_date = null;
                        } else {
                            _tmpRoute_date = _cursor.getString(_cursorIndexOfRouteDate);
                        }
                        _result.setRoute_date(_tmpRoute_date);
                        final String _tmpRoute_end_date;
                        if (_cursor.isNull(_cursorIndexOfRouteEndDate)) {
                            _tmpRoute_end_date = null;
                        } else {
                            _tmpRoute_end_date = _cursor.getString(_cursorIndexOfRouteEndDate);
                        }
                        _result.setRoute_end_date(_tmpRoute_end_date);
                        final long _tmpRoute_date_timestamp;
                        _tmpRoute_date_timestamp = _cursor.getLong(_cursorIndexOfRouteDateTimestamp);
                        _result.setRoute_date_timestamp(_tmpRoute_date_timestamp);
                        final long _tmpRoute_end_date_timestamp;
                        _tmpRoute_end_date_timestamp = _cursor.getLong(_cursorIndexOfRouteEndDateTimestamp);
                        _result.setRoute_end_date_timestamp(_tmpRoute_end_date_timestamp);
                        final String _tmpRoute_name;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRoute_name = null;
                        } else {
                            _tmpRoute_name = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _result.setRoute_name(_tmpRoute_name);
                        final String _tmpRoute_start_location;
                        if (_cursor.isNull(_cursorIndexOfRouteStartLocation)) {
                            _tmpRoute_start_location = null;
                        } else {
                            _tmpRoute_start_location = _cursor.getString(_cursorIndexOfRouteStartLocation);
                        }
                        _result.setRoute_start_location(_tmpRoute_start_location);
                        final String _tmpRoute_end_location;
                        if (_cursor.isNull(_cursorIndexOfRouteEndLocation)) {
                            _tmpRoute_end_location = null;
                        } else {
                            _tmpRoute_end_location = _cursor.getString(_cursorIndexOfRouteEndLocation);
                        }
                        _result.setRoute_end_location(_tmpRoute_end_location);
                        final int _tmpNo_of_orders;
                        _tmpNo_of_orders = _cursor.getInt(_cursorIndexOfNoOfOrders);
                        _result.setNo_of_orders(_tmpNo_of_orders);
                        final String _tmpRoute_status;
                        if (_cursor.isNull(_cursorIndexOfRouteStatus)) {
                            _tmpRoute_status = null;
                        } else {
                            _tmpRoute_status = _cursor.getString(_cursorIndexOfRouteStatus);
                        }
                        _result.setRoute_status(_tmpRoute_status);
                        final int _tmpRoute_start_time;
                        _tmpRoute_start_time = _cursor.getInt(_cursorIndexOfRouteStartTime);
                        _result.setRoute_start_time(_tmpRoute_start_time);
                        final int _tmpRoute_end_time;
                        _tmpRoute_end_time = _cursor.getInt(_cursorIndexOfRouteEndTime);
                        _result.setRoute_end_time(_tmpRoute_end_time);
                        final boolean _tmpIsSync;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                        _tmpIsSync = _tmp != 0;
                        _result.setSync(_tmpIsSync);
                        final String _tmpSchedules_cache_key;
                        if (_cursor.isNull(_cursorIndexOfSchedulesCacheKey)) {
                            _tmpSchedules_cache_key = null;
                        } else {
                            _tmpSchedules_cache_key = _cursor.getString(_cursorIndexOfSchedulesCacheKey);
                        }
                        _result.setSchedules_cache_key(_tmpSchedules_cache_key);
                        final String _tmpSr_route_start_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteStartTime)) {
                            _tmpSr_route_start_time = null;
                        } else {
                            _tmpSr_route_start_time = _cursor.getString(_cursorIndexOfSrRouteStartTime);
                        }
                        _result.setSr_route_start_time(_tmpSr_route_start_time);
                        final String _tmpSr_route_end_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteEndTime)) {
                            _tmpSr_route_end_time = null;
                        } else {
                            _tmpSr_route_end_time = _cursor.getString(_cursorIndexOfSrRouteEndTime);
                        }
                        _result.setSr_route_end_time(_tmpSr_route_end_time);
                        final String _tmpRoute_job_start;
                        if (_cursor.isNull(_cursorIndexOfRouteJobStart)) {
                            _tmpRoute_job_start = null;
                        } else {
                            _tmpRoute_job_start = _cursor.getString(_cursorIndexOfRouteJobStart);
                        }
                        _result.setRoute_job_start(_tmpRoute_job_start);
                        final String _tmpRoute_job_finish;
                        if (_cursor.isNull(_cursorIndexOfRouteJobFinish)) {
                            _tmpRoute_job_finish = null;
                        } else {
                            _tmpRoute_job_finish = _cursor.getString(_cursorIndexOfRouteJobFinish);
                        }
                        _result.setRoute_job_finish(_tmpRoute_job_finish);
                        final boolean _tmpActive_route;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActiveRoute);
                        _tmpActive_route = _tmp_1 != 0;
                        _result.setActive_route(_tmpActive_route);
                    } else {
                        // Returning null rather than an empty entity tells the caller that no
                        // route matched.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns the route with the earliest start time on the given date whose status matches, or
     * null.
     */
    @Override
    public Object fetchSchedulesRouteByRouteDate(final String routeDate, final String route_status,
            Continuation<? super MultiRoute> $completion) {
        // lower() is applied to the stored status but not to the argument. A row holding "Done"
        // matches the argument "done" but not "Done", and any argument containing an ASCII capital
        // letter never matches. The date condition is the same suffix LIKE used by the other date
        // queries.
        final String _sql = "select * from multi_route WHERE route_date LIKE '%' || ? AND lower(route_status) = ? ORDER BY route_start_time ASC ";
        // Two arguments are bound: the date first and the status second, in the order of their
        // placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (routeDate == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, routeDate);
        }
        _argIndex = 2;
        // A null status is bound as NULL. Equality with NULL is never true, so the method then
        // returns null.
        if (route_status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, route_status);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MultiRoute>() {
            @Override
            public MultiRoute call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
                    final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
                    final int _cursorIndexOfRouteEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date");
                    final int _cursorIndexOfRouteDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date_timestamp");
                    final int _cursorIndexOfRouteEndDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date_timestamp");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
                    final int _cursorIndexOfRouteStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_location");
                    final int _cursorIndexOfRouteEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_location");
                    final int _cursorIndexOfNoOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_orders");
                    final int _cursorIndexOfRouteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "route_status");
                    final int _cursorIndexOfRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_time");
                    final int _cursorIndexOfRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_time");
                    final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
                    final int _cursorIndexOfSchedulesCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules_cache_key");
                    final int _cursorIndexOfSrRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_start_time");
                    final int _cursorIndexOfSrRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_end_time");
                    final int _cursorIndexOfRouteJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_start");
                    final int _cursorIndexOfRouteJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_finish");
                    final int _cursorIndexOfActiveRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "active_route");
                    final MultiRoute _result;
                    // Of all matching rows, only the one with the smallest route_start_time is
                    // mapped; the rest are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new MultiRoute();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpRoute_id;
                        if (_cursor.isNull(_cursorIndexOfRouteId)) {
                            _tmpRoute_id = null;
                        } else {
                            _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
                        }
                        _result.setRoute_id(_tmpRoute_id);
                        final String _tmpRoute_date;
                        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
                            _tmpRoute_date = null;
                        } else {
                            _tmpRoute_date = _cursor.getString(_cursorIndexOfRouteDate);
                        }
                        _result.setRoute_date(_tmpRoute_date);
                        final String _tmpRoute_end_date;
                        if (_cursor.isNull(_cursorIndexOfRouteEndDate)) {
                            _tmpRoute_end_date = null;
                        } else {
                            _tmpRoute_end_date = _cursor.getString(_cursorIndexOfRouteEndDate);
                        }
                        _result.setRoute_end_date(_tmpRoute_end_date);
                        final long _tmpRoute_date_timestamp;
                        _tmpRoute_date_timestamp = _cursor.getLong(_cursorIndexOfRouteDateTimestamp);
                        _result.setRoute_date_timestamp(_tmpRoute_date_timestamp);
                        final long _tmpRoute_end_date_timestamp;
                        _tmpRoute_end_date_timestamp = _cursor.getLong(_cursorIndexOfRouteEndDateTimestamp);
                        _result.setRoute_end_date_timestamp(_tmpRoute_end_date_timestamp);
                        final String _tmpRoute_name;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRoute_name = null;
                        } else {
                            _tmpRoute_name = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _result.setRoute_name(_tmpRoute_name);
                        final String _tmpRoute_start_location;
                        if (_cursor.isNull(_cursorIndexOfRouteStartLocation)) {
                            _tmpRoute_start_location = null;
                        } else {
                            _tmpRoute_start_location = _cursor.getString(_cursorIndexOfRouteStartLocation);
                        }
                        _result.setRoute_start_location(_tmpRoute_start_location);
                        final String _tmpRoute_end_location;
                        if (_cursor.isNull(_cursorIndexOfRouteEndLocation)) {
                            _tmpRoute_end_location = null;
                        } else {
                            _tmpRoute_end_location = _cursor.getString(_cursorIndexOfRouteEndLocation);
                        }
                        _result.setRoute_end_location(_tmpRoute_end_location);
                        final int _tmpNo_of_orders;
                        _tmpNo_of_orders = _cursor.getInt(_cursorIndexOfNoOfOrders);
                        _result.setNo_of_orders(_tmpNo_of_orders);
                        final String _tmpRoute_status;
                        if (_cursor.isNull(_cursorIndexOfRouteStatus)) {
                            _tmpRoute_status = null;
                        } else {
                            _tmpRoute_status = _cursor.getString(_cursorIndexOfRouteStatus);
                        }
                        _result.setRoute_status(_tmpRoute_status);
                        final int _tmpRoute_start_time;
                        _tmpRoute_start_time = _cursor.getInt(_cursorIndexOfRouteStartTime);
                        _result.setRoute_start_time(_tmpRoute_start_time);
                        final int _tmpRoute_end_time;
                        _tmpRoute_end_time = _cursor.getInt(_cursorIndexOfRouteEndTime);
                        _result.setRoute_end_time(_tmpRoute_end_time);
                        final boolean _tmpIsSync;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                        _tmpIsSync = _tmp != 0;
                        _result.setSync(_tmpIsSync);
                        final String _tmpSchedules_cache_key;
                        if (_cursor.isNull(_cursorIndexOfSchedulesCacheKey)) {
                            _tmpSchedules_cache_key = null;
                        } else {
                            _tmpSchedules_cache_key = _cursor.getString(_cursorIndexOfSchedulesCacheKey);
                        }
                        _result.setSchedules_cache_key(_tmpSchedules_cache_key);
                        final String _tmpSr_route_start_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteStartTime)) {
                            _tmpSr_route_start_time = null;
                        } else {
                            _tmpSr_route_start_time = _cursor.getString(_cursorIndexOfSrRouteStartTime);
                        }
                        _result.setSr_route_start_time(_tmpSr_route_start_time);
                        final String _tmpSr_route_end_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteEndTime)) {
                            _tmpSr_route_end_time = null;
                        } else {
                            _tmpSr_route_end_time = _cursor.getString(_cursorIndexOfSrRouteEndTime);
                        }
                        _result.setSr_route_end_time(_tmpSr_route_end_time);
                        final String _tmpRoute_job_start;
                        if (_cursor.isNull(_cursorIndexOfRouteJobStart)) {
                            _tmpRoute_job_start = null;
                        } else {
                            _tmpRoute_job_start = _cursor.getString(_cursorIndexOfRouteJobStart);
                        }
                        _result.setRoute_job_start(_tmpRoute_job_start);
                        final String _tmpRoute_job_finish;
                        if (_cursor.isNull(_cursorIndexOfRouteJobFinish)) {
                            _tmpRoute_job_finish = null;
                        } else {
                            _tmpRoute_job_finish = _cursor.getString(_cursorIndexOfRouteJobFinish);
                        }
                        _result.setRoute_job_finish(_tmpRoute_job_finish);
                        final boolean _tmpActive_route;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActiveRoute);
                        _tmpActive_route = _tmp_1 != 0;
                        _result.setActive_route(_tmpActive_route);
                    } else {
                        // Null here means no route matched both the date suffix and the status.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns the first route whose date span includes timestamp and whose lower-cased status
     * equals route_status, or null.
     */
    @Override
    public Object fetchSchedulesRouteByRouteBtwDates(final long timestamp, final String route_status,
            Continuation<? super MultiRoute> $completion) {
        // BETWEEN is inclusive at both ends: a route from 100 to 200 matches 100, 150 and 200 but
        // not 201. A row whose end timestamp is below its start timestamp never matches. Status
        // uses the same lower() comparison as fetchSchedulesRouteByRouteDate, and the row with the
        // earliest start timestamp wins.
        final String _sql = "select * from multi_route WHERE ? BETWEEN route_date_timestamp AND route_end_date_timestamp AND lower(route_status) = ? ORDER BY route_date_timestamp ASC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // timestamp is a primitive long, so it needs no null branch, unlike the status bound next.
        _statement.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (route_status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, route_status);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MultiRoute>() {
            @Override
            public MultiRoute call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
                    final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
                    final int _cursorIndexOfRouteEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date");
                    final int _cursorIndexOfRouteDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date_timestamp");
                    final int _cursorIndexOfRouteEndDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_date_timestamp");
                    final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name");
                    final int _cursorIndexOfRouteStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_location");
                    final int _cursorIndexOfRouteEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_location");
                    final int _cursorIndexOfNoOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "no_of_orders");
                    final int _cursorIndexOfRouteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "route_status");
                    final int _cursorIndexOfRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_start_time");
                    final int _cursorIndexOfRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "route_end_time");
                    final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
                    final int _cursorIndexOfSchedulesCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "schedules_cache_key");
                    final int _cursorIndexOfSrRouteStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_start_time");
                    final int _cursorIndexOfSrRouteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sr_route_end_time");
                    final int _cursorIndexOfRouteJobStart = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_start");
                    final int _cursorIndexOfRouteJobFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "route_job_finish");
                    final int _cursorIndexOfActiveRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "active_route");
                    final MultiRoute _result;
                    // Only the first row in route_date_timestamp order is read.
                    if (_cursor.moveToFirst()) {
                        _result = new MultiRoute();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpRoute_id;
                        if (_cursor.isNull(_cursorIndexOfRouteId)) {
                            _tmpRoute_id = null;
                        } else {
                            _tmpRoute_id = _cursor.getString(_cursorIndexOfRouteId);
                        }
                        _result.setRoute_id(_tmpRoute_id);
                        final String _tmpRoute_date;
                        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
                            _tmpRoute_date = null;
                        } else {
                            _tmpRoute_date = _cursor.getString(_cursorIndexOfRouteDate);
                        }
                        _result.setRoute_date(_tmpRoute_date);
                        final String _tmpRoute_end_date;
                        if (_cursor.isNull(_cursorIndexOfRouteEndDate)) {
                            _tmpRoute_end_date = null;
                        } else {
                            _tmpRoute_end_date = _cursor.getString(_cursorIndexOfRouteEndDate);
                        }
                        _result.setRoute_end_date(_tmpRoute_end_date);
                        final long _tmpRoute_date_timestamp;
                        _tmpRoute_date_timestamp = _cursor.getLong(_cursorIndexOfRouteDateTimestamp);
                        _result.setRoute_date_timestamp(_tmpRoute_date_timestamp);
                        final long _tmpRoute_end_date_timestamp;
                        _tmpRoute_end_date_timestamp = _cursor.getLong(_cursorIndexOfRouteEndDateTimestamp);
                        _result.setRoute_end_date_timestamp(_tmpRoute_end_date_timestamp);
                        final String _tmpRoute_name;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRoute_name = null;
                        } else {
                            _tmpRoute_name = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _result.setRoute_name(_tmpRoute_name);
                        final String _tmpRoute_start_location;
                        if (_cursor.isNull(_cursorIndexOfRouteStartLocation)) {
                            _tmpRoute_start_location = null;
                        } else {
                            _tmpRoute_start_location = _cursor.getString(_cursorIndexOfRouteStartLocation);
                        }
                        _result.setRoute_start_location(_tmpRoute_start_location);
                        final String _tmpRoute_end_location;
                        if (_cursor.isNull(_cursorIndexOfRouteEndLocation)) {
                            _tmpRoute_end_location = null;
                        } else {
                            _tmpRoute_end_location = _cursor.getString(_cursorIndexOfRouteEndLocation);
                        }
                        _result.setRoute_end_location(_tmpRoute_end_location);
                        final int _tmpNo_of_orders;
                        _tmpNo_of_orders = _cursor.getInt(_cursorIndexOfNoOfOrders);
                        _result.setNo_of_orders(_tmpNo_of_orders);
                        final String _tmpRoute_status;
                        if (_cursor.isNull(_cursorIndexOfRouteStatus)) {
                            _tmpRoute_status = null;
                        } else {
                            _tmpRoute_status = _cursor.getString(_cursorIndexOfRouteStatus);
                        }
                        _result.setRoute_status(_tmpRoute_status);
                        final int _tmpRoute_start_time;
                        _tmpRoute_start_time = _cursor.getInt(_cursorIndexOfRouteStartTime);
                        _result.setRoute_start_time(_tmpRoute_start_time);
                        final int _tmpRoute_end_time;
                        _tmpRoute_end_time = _cursor.getInt(_cursorIndexOfRouteEndTime);
                        _result.setRoute_end_time(_tmpRoute_end_time);
                        final boolean _tmpIsSync;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                        _tmpIsSync = _tmp != 0;
                        _result.setSync(_tmpIsSync);
                        final String _tmpSchedules_cache_key;
                        if (_cursor.isNull(_cursorIndexOfSchedulesCacheKey)) {
                            _tmpSchedules_cache_key = null;
                        } else {
                            _tmpSchedules_cache_key = _cursor.getString(_cursorIndexOfSchedulesCacheKey);
                        }
                        _result.setSchedules_cache_key(_tmpSchedules_cache_key);
                        final String _tmpSr_route_start_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteStartTime)) {
                            _tmpSr_route_start_time = null;
                        } else {
                            _tmpSr_route_start_time = _cursor.getString(_cursorIndexOfSrRouteStartTime);
                        }
                        _result.setSr_route_start_time(_tmpSr_route_start_time);
                        final String _tmpSr_route_end_time;
                        if (_cursor.isNull(_cursorIndexOfSrRouteEndTime)) {
                            _tmpSr_route_end_time = null;
                        } else {
                            _tmpSr_route_end_time = _cursor.getString(_cursorIndexOfSrRouteEndTime);
                        }
                        _result.setSr_route_end_time(_tmpSr_route_end_time);
                        final String _tmpRoute_job_start;
                        if (_cursor.isNull(_cursorIndexOfRouteJobStart)) {
                            _tmpRoute_job_start = null;
                        } else {
                            _tmpRoute_job_start = _cursor.getString(_cursorIndexOfRouteJobStart);
                        }
                        _result.setRoute_job_start(_tmpRoute_job_start);
                        final String _tmpRoute_job_finish;
                        if (_cursor.isNull(_cursorIndexOfRouteJobFinish)) {
                            _tmpRoute_job_finish = null;
                        } else {
                            _tmpRoute_job_finish = _cursor.getString(_cursorIndexOfRouteJobFinish);
                        }
                        _result.setRoute_job_finish(_tmpRoute_job_finish);
                        final boolean _tmpActive_route;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActiveRoute);
                        _tmpActive_route = _tmp_1 != 0;
                        _result.setActive_route(_tmpActive_route);
                    } else {
                        // Null here means no route with that status has a span containing the
                        // timestamp.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Cleanup follows the same order as the other readers: the cursor is closed
                    // first, then the pooled query is released.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns an empty list because every column maps directly to a String, long, int or boolean,
     * so this DAO needs no type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
