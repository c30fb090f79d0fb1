/*
 * Buffers captured signatures for service orders in a local SQLite table from CacheData, along
 * with location, time, customer, receipt and host fields, and reads them back as ServiceOrder
 * objects. insertSignature adds a row. fetchPending and fetchPendingCount cover rows with fewer
 * than 5 tries. The two service-number lookups find the highest buffer_id row for one order, and
 * deleteServiceSignatureBuffer removes a row by buffer_id. Timestamps are kept in whole seconds
 * and returned as Calendar values in milliseconds. When mCacheData or its db is null, reads return
 * null, an empty list or 0, and writes skip the database.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.ArrayList
import java.util.Calendar

class ServiceOrderSignatureBuffer(private var mCacheData: CacheData?) {

    /**
     * Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
     */
    fun fetchPendingCount(): Long {
        // Returning 0 without a database also makes pendingCount give 0 for a null CacheData.
        val db = mCacheData?.db ?: return 0L
        return DatabaseUtils.queryNumEntries(
            db,
            SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME,
            "num_tries < 5"
        )
    }

    /**
     * Compiles a fresh statement per call and closes it after the insert, so no statement outlives
     * the call; returns the new row id, or 0 without a database.
     */
    fun insertSignature(
        service_order_id: String?,
        service_order_number: String?,
        path: String?,
        lat: Double,
        lon: Double,
        cal: Calendar,
        imageIdInDevice: String?,
        signedCustomerName: String?,
        email: String?,
        sendreceipt: String?,
        load_table_id: String?,
        dtdl_order_id: String?,
        code: String?,
        host_url: String?
    ): Long {

        val stmt: SQLiteStatement? =
            mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_SIGNATURE_BUFFER)

        // Bind positions 1 to 14 match the column list in INSERT_SERVICE_ORDER_SIGNATURE_BUFFER,
        // so both must change together.
        stmt?.bindString(1, service_order_id)
        stmt?.bindString(2, service_order_number)
        // A null path is stored as an empty string, which fetchForServiceNumber later returns as
        // is rather than null.
        if (path == null) {
            stmt?.bindString(3, "")
        } else {
            stmt?.bindString(3, path)
        }
        stmt?.bindDouble(4, lat)
        stmt?.bindDouble(5, lon)
        // timestamp is stored in seconds
        stmt?.bindLong(6, cal.timeInMillis / 1000)
        stmt?.bindString(7, imageIdInDevice)
        stmt?.bindString(8, signedCustomerName)
        stmt?.bindString(9, email)
        stmt?.bindString(10, sendreceipt)
        stmt?.bindString(11, load_table_id)
        stmt?.bindString(12, dtdl_order_id)
        stmt?.bindString(13, code)
        stmt?.bindString(14, host_url)
        val insertCtr: Long = stmt?.executeInsert() ?: 0L
        stmt?.close()
        return insertCtr
    }

    /**
     * Sorting by buffer_id descending puts the highest buffer_id first, so the path returned comes
     * from that row; null when nothing matches.
     */
    fun fetchForServiceNumber(service_order_number: String): String? {
        val sb = mCacheData?.db?.query(
            SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME,
            SERVICE_ORDER_SIGNATURE_BUFFER_COLUMNS,
            "service_order_number = ?",
            arrayOf(service_order_number),
            null,
            null,
            "buffer_id desc"
        )
        sb?.moveToFirst()
        var imgPath: String? = null
        // Elvis binds tighter than the comparison, so this reads as (count or 0) > 0 and a null
        // cursor counts as empty.
        if (sb?.count ?: 0 > 0) {
            imgPath = sb?.getString(3)
        }
        sb?.close()
        return imgPath
    }

    /**
     * Maps each row by the positions in SERVICE_ORDER_SIGNATURE_BUFFER_COLUMNS: path goes to
     * signatureUrl, and index 7, num_tries, is skipped.
     */
    fun fetchPending(): ArrayList<ServiceOrder?> {
        val result = ArrayList<ServiceOrder?>()
        val sb = mCacheData?.db?.query(
            SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME,
            SERVICE_ORDER_SIGNATURE_BUFFER_COLUMNS,
            "num_tries < 5",
            null,
            null,
            null,
            "buffer_id asc"
        )
        sb?.moveToFirst()

        if (sb != null) {
            for (i in 0 until sb.count) {
                val so = ServiceOrder()
                so.buffer_id = sb.getInt(0)
                so.id = sb.getString(1)
                so.number = sb.getString(2)
                so.signatureUrl = sb.getString(3)
                so.lat = sb.getDouble(4)
                so.lon = sb.getDouble(5)
                val timestampInt = sb.getLong(6)
                val cal = Calendar.getInstance()
                // Example: a stored 1,700,000,123 seconds becomes 1,700,000,123,000 ms, so the
                // milliseconds of the captured Calendar are not recovered.
                cal.timeInMillis = timestampInt * 1000
                so.timestamp = cal
                System.out.println("getting string in cursor :" + sb.getString(8))
                so.signatureImageIdInDevice = sb.getString(8)
                so.signedCustomerName = sb.getString(9)
                so.email = sb.getString(10)
                so.sendreceiptflag = sb.getString(11)
                so.load_table_id = sb.getString(12)
                so.dtdl_order_id = sb.getString(13)
                so.code = sb.getString(14)
                so.host_url = sb.getString(15)

                result.add(so)
                sb.moveToNext()
            }
            sb.close()
        }

        return result
    }

    /**
     * Returns the fully mapped ServiceOrder for the highest buffer_id with this number, or null
     * when there is none.
     */
    fun fetchWithServiceNumber(service_order_number: String): ServiceOrder? {
        var so: ServiceOrder? = null
        val sb = mCacheData?.db?.query(
            SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME,
            SERVICE_ORDER_SIGNATURE_BUFFER_COLUMNS,
            "service_order_number = ?",
            arrayOf(service_order_number),
            null,
            null,
            "buffer_id asc"
        )
        sb?.moveToFirst()

        if (sb != null) {
            // the last matching row wins
            for (i in 0 until sb.count) {
                // A new object per row replaces the previous one, so the result is the same row
                // whose path fetchForServiceNumber returns.
                so = ServiceOrder()
                so.buffer_id = sb.getInt(0)
                so.id = sb.getString(1)
                so.number = sb.getString(2)
                so.signatureUrl = sb.getString(3)
                so.lat = sb.getDouble(4)
                so.lon = sb.getDouble(5)
                val timestampInt = sb.getLong(6)
                val cal = Calendar.getInstance()
                cal.timeInMillis = timestampInt * 1000
                so.timestamp = cal
                println("getting string in cursor :" + sb.getString(8))
                so.signatureImageIdInDevice = sb.getString(8)
                so.signedCustomerName = sb.getString(9)
                so.email = sb.getString(10)
                so.sendreceiptflag = sb.getString(11)
                so.load_table_id = sb.getString(12)
                so.dtdl_order_id = sb.getString(13)
                so.code = sb.getString(14)
                so.host_url = sb.getString(15)
                sb.moveToNext()
            }
            sb.close()
        }

        return so
    }

    /**
     * Matches rows by the buffer_id on the ServiceOrder, which both fetch methods fill from cursor
     * column 0.
     */
    fun deleteServiceSignatureBuffer(serviceOrder: ServiceOrder) {
        val sql =
            "delete from $SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME where buffer_id = " + serviceOrder.buffer_id
        val stmt = mCacheData?.db?.compileStatement(sql)
        stmt?.execute()
        stmt?.close()
    }

    companion object {
        private const val SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME =
            "service_order_signature_buffer"
        /**
         * Both fetch methods read the cursor by these positions, up to index 15 for host_url.
         */
        private val SERVICE_ORDER_SIGNATURE_BUFFER_COLUMNS = arrayOf<String?>(
            "buffer_id",
            "service_order_id",
            "service_order_number",
            "path",
            "lat",
            "lon",
            "timestamp",
            "num_tries",
            "imageid_in_device",
            "signed_customer_name",
            "email",
            "sendreceipt",
            "load_table_id",
            "dtdl_order_id",
            "code",
            "host_url"
        )

        /**
         * Omits buffer_id and num_tries, so insertSignature never sets them.
         */
        private const val INSERT_SERVICE_ORDER_SIGNATURE_BUFFER =
            ("insert into " + SERVICE_ORDER_SIGNATURE_BUFFER_TABLE_NAME
                    +
                    "(service_order_id, service_order_number, path, lat, lon, timestamp, imageid_in_device, signed_customer_name,email,sendreceipt,load_table_id,dtdl_order_id,code,host_url)" +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)")

        /**
         * Convenience for callers without an instance. It builds a throwaway buffer over cacheData
         * and counts rows with fewer than 5 tries.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            // The buffer holds only the CacheData reference and no statement or cursor, so nothing
            // needs closing afterwards.
            val buffer = ServiceOrderSignatureBuffer(cacheData)
            return buffer.fetchPendingCount()
        }
    }
}
