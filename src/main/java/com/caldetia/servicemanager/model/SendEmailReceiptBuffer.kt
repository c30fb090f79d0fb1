/*
 * Queues email-receipt requests for service orders in a SQLite table. insertSendEmailReceipt adds
 * a row, and fetchPending reads back rows with fewer than 5 tries as minimal ServiceOrder objects,
 * oldest first. deleteSendEmailReceiptBuffer removes one of those rows by its buffer_id. Insert,
 * fetch and delete all go through the database held by the CacheData passed in, and do nothing
 * when it has no database.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class SendEmailReceiptBuffer(cacheData: CacheData?) {
    private var mCacheData: CacheData? = cacheData

    fun fetchPendingCount(): Long {
        // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
        return DatabaseUtils.queryNumEntries(mCacheData?.db, SEND_EMAIL_RECEIPT_BUFFER_TABLE_NAME, "num_tries < 5")
    }

    /**
     * Stores the time as whole seconds, e.g. 1700000123456 ms becomes 1700000123. Returns the new
     * row id, or 0 when there is no database. bindString rejects null, so a null id or email
     * throws.
     */
    fun insertSendEmailReceipt(service_order_id: String?, email: String?, cal: Calendar): Long {
        var insertSendEmailReceiptBufferStmt: SQLiteStatement? = null
        if (mCacheData?.db != null) {
            insertSendEmailReceiptBufferStmt = mCacheData?.db!!.compileStatement(INSERT_SEND_EMAIL_RECEIPT_BUFFER)
        }

        try {
            insertSendEmailReceiptBufferStmt?.bindString(1, service_order_id)
            insertSendEmailReceiptBufferStmt?.bindString(2, email)
            insertSendEmailReceiptBufferStmt?.bindLong(3, cal.timeInMillis / 1000)
            return insertSendEmailReceiptBufferStmt?.executeInsert() ?: 0L
        } finally {
            // The finally block closes the statement even when a bind or the insert throws.
            insertSendEmailReceiptBufferStmt?.close()
        }
    }

    fun fetchPending(): ArrayList<ServiceOrder> {
        val results: ArrayList<ServiceOrder> = ArrayList()
        var c: Cursor? = null
        // Sorting by ascending buffer_id returns the oldest requests first.
        if (mCacheData?.db != null) c = mCacheData?.db!!.query(
                SEND_EMAIL_RECEIPT_BUFFER_TABLE_NAME,
                SEND_EMAIL_RECEIPT_BUFFER_COLUMNS,
                "num_tries < 5",
                null,
                null,
                null,
                "buffer_id asc"
        )
        c?.moveToFirst()
        if (c != null) {
            val count = c.count
            for (i in 0 until count) {
                val serviceOrder = ServiceOrder()
                serviceOrder.buffer_id = c.getInt(0)
                serviceOrder.id = c.getString(1)
                serviceOrder.email = c.getString(2)

                // Scaling seconds back to milliseconds drops any sub-second part, e.g. 1700000123
                // becomes 1700000123000.
                val longDate = c.getLong(3)
                val timestamp = Calendar.getInstance()
                timestamp.timeInMillis = longDate * 1000
                serviceOrder.timestamp = timestamp

                results.add(serviceOrder)

                c.moveToNext()
            }
            c.close()
        }
        return results
    }

    fun deleteSendEmailReceiptBuffer(serviceOrder: ServiceOrder) {
        // buffer_id is an Int and is appended directly to the SQL; an id with no matching row
        // deletes nothing.
        val query = "delete from $SEND_EMAIL_RECEIPT_BUFFER_TABLE_NAME where buffer_id = " + serviceOrder.buffer_id
        val st: SQLiteStatement? = mCacheData?.db?.compileStatement(query)
        st?.execute()
        st?.close()
    }

    companion object {
        private val SEND_EMAIL_RECEIPT_BUFFER_COLUMNS = arrayOf(
                "buffer_id",
                "service_order_id",
                "email",
                "timestamp",
                "num_tries"
        )
        private const val SEND_EMAIL_RECEIPT_BUFFER_TABLE_NAME = "send_email_receipt_buffer"
        private const val INSERT_SEND_EMAIL_RECEIPT_BUFFER = "insert into " + SEND_EMAIL_RECEIPT_BUFFER_TABLE_NAME +
            "(service_order_id, email,timestamp)values (?,?,?)"

        /**
         * Builds a throwaway buffer only to count, for callers that hold no instance.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            return SendEmailReceiptBuffer(cacheData).fetchPendingCount()
        }
    }
}
