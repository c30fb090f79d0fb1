/*
 * Stores and reads queued customer-email records in the service_order_customer_email_buffer table.
 * Writes go through insertCustomerEmail and deleteCustomerEmailBuffer, and each runs in its own
 * transaction. Reads go through fetchPending and pendingCount, which share the filter num_tries <
 * 5, so at the same moment the count equals the list size. The constructor builds the insertion
 * adapter and the delete statement once over the same database, and every call reuses them.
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

import com.caldetia.servicemanager.room.entity.ServiceOrderCustomerEmailBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceOrderCustomerEmailBufferDao_Impl implements ServiceOrderCustomerEmailBufferDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ServiceOrderCustomerEmailBuffer> __insertionAdapterOfServiceOrderCustomerEmailBuffer;

    private final SharedSQLiteStatement __preparedStmtOfDeleteCustomerEmailBuffer;

    public ServiceOrderCustomerEmailBufferDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServiceOrderCustomerEmailBuffer = new EntityInsertionAdapter<ServiceOrderCustomerEmailBuffer>(__db) {
            @Override
            protected String createQuery() {
                // Columns and placeholders are in the same order that bind() fills them. nullif(?,
                // 0) turns a buffer_id of 0 into NULL, so an id left at 0 is never stored as 0. OR
                // REPLACE overwrites a row that clashes on a unique or key column instead of
                // raising an error.
                return "INSERT OR REPLACE INTO `service_order_customer_email_buffer` (`buffer_id`,`service_order_id`,`service_order_number`,`email`,`lat`,`lon`,`timestamp`,`num_tries`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement stmt, final ServiceOrderCustomerEmailBuffer value) {
                stmt.bindLong(1, value.buffer_id);
                // Missing text fields are bound as SQL NULL. lat, lon, timestamp and num_tries are
                // primitives and are always bound as values.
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
                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }
                stmt.bindDouble(5, value.lat);
                stmt.bindDouble(6, value.lon);
                stmt.bindLong(7, value.timestamp);
                stmt.bindLong(8, value.num_tries);
            }
        };
        // One compiled delete statement serves all calls: deleteCustomerEmailBuffer borrows it
        // with acquire and hands it back with release.
        this.__preparedStmtOfDeleteCustomerEmailBuffer = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "Delete from service_order_customer_email_buffer where buffer_id =?";
            }
        };
    }

    @Override
    public void insertCustomerEmail(final ServiceOrderCustomerEmailBuffer serviceOrderCustomerEmailBuffer) {
        // Refuses a blocking call made while a suspending transaction is open. The insert then
        // runs in its own transaction, which commits only if setTransactionSuccessful is reached;
        // otherwise endTransaction rolls it back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfServiceOrderCustomerEmailBuffer.insert(serviceOrderCustomerEmailBuffer);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteCustomerEmailBuffer(final int buffer_id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCustomerEmailBuffer.acquire();
        int _argIndex = 1;
        // The id is bound before the try, and the outer finally releases the shared statement even
        // when the delete throws. Deleting an id that has no row changes nothing and raises no
        // error.
        _stmt.bindLong(_argIndex, buffer_id);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteCustomerEmailBuffer.release(_stmt);
        }
    }

    @Override
    public List<ServiceOrderCustomerEmailBuffer> fetchPending() {
        // Returns rows with fewer than 5 tries, largest buffer_id first. For example, ids 3, 7 and
        // 9 with num_tries 0, 5 and 2 come back as 9 then 3.
        final String _sql = "select * from service_order_customer_email_buffer where num_tries < 5 ORDER BY buffer_id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name, before the loop. A missing column
            // throws instead of letting the code read the wrong field.
            final int _cursorIndexOfBufferId = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_id");
            final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_id");
            final int _cursorIndexOfServiceOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "service_order_number");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfNumTries = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tries");
            // Sized to the row count. An empty table gives an empty list, never null.
            final List<ServiceOrderCustomerEmailBuffer> _result = new ArrayList<ServiceOrderCustomerEmailBuffer>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ServiceOrderCustomerEmailBuffer _item;
                _item = new ServiceOrderCustomerEmailBuffer();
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
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _item.email = null;
                } else {
                    _item.email = _cursor.getString(_cursorIndexOfEmail);
                }
                _item.lat = _cursor.getDouble(_cursorIndexOfLat);
                _item.lon = _cursor.getDouble(_cursorIndexOfLon);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.num_tries = _cursor.getInt(_cursorIndexOfNumTries);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and query object are freed even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long pendingCount() {
        // Uses the same num_tries < 5 filter as fetchPending.
        final String _sql = "select COUNT(*) from service_order_customer_email_buffer where num_tries < 5";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // COUNT(*) yields one row even on an empty table, so the 0 fallback only covers a
            // cursor with no row.
            if (_cursor.moveToFirst()) {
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

    // Returns an empty list: every field maps to a plain SQLite type, so no type converters are
    // needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
