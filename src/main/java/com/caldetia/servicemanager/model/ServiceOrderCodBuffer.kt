/*
 * Queues cash-on-delivery records for service orders in a SQLite table. insertCod stores the order
 * id, location, time in seconds, type and note. fetchPending returns rows with fewer than 5 tries
 * as ServiceOrder objects, newest first, and deleteServiceOrderCodBuffer removes a row by
 * buffer_id. Each method works through the database of the CacheData passed in and does nothing
 * when it has none.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceOrderCodBuffer(cacheData: CacheData?) {
    private var mCacheData: CacheData? = cacheData
    private var db: SQLiteDatabase? = null

    /**
     * Stores the time as whole seconds, e.g. 1700000123456 ms becomes 1700000123. Returns the new
     * row id, or 0 with no database. bindString rejects null, so a null id, type or note throws.
     */
    fun insertCod(service_order_id: String?, lat: Double, lon: Double, cal: Calendar, cod_type: String?, cod_note: String?): Long {
        var insertServiceOrderCodBufferStmt: SQLiteStatement? = null
        if (mCacheData?.db != null) {
            insertServiceOrderCodBufferStmt = mCacheData?.db!!.compileStatement(INSERT_SERVICE_ORDER_COD_BUFFER)
        }

        insertServiceOrderCodBufferStmt?.bindString(1, service_order_id)
        insertServiceOrderCodBufferStmt?.bindDouble(2, lat)
        insertServiceOrderCodBufferStmt?.bindDouble(3, lon)
        insertServiceOrderCodBufferStmt?.bindLong(4, cal.timeInMillis / 1000)
        insertServiceOrderCodBufferStmt?.bindString(5, cod_type)
        insertServiceOrderCodBufferStmt?.bindString(6, cod_note)
        val val_return = insertServiceOrderCodBufferStmt?.executeInsert()
        insertServiceOrderCodBufferStmt?.close()
        return val_return ?: 0L
    }

    fun fetchPending(): ArrayList<ServiceOrder> {
        val results: ArrayList<ServiceOrder> = ArrayList()
        var c: Cursor? = null
        // buffer_id is sorted descending here, so the newest rows come first.
        if (mCacheData?.db != null) c = mCacheData?.db!!.query(
            SERVICE_ORDER_COD_BUFFER_TABLE_NAME,
            SERVICE_ORDER_EVENT_BUFFER_COLUMNS,
            "num_tries < 5",
            null,
            null,
            null,
            "buffer_id desc"
        )
        c?.moveToFirst()
        if (c != null) {
            val count = c.count
            for (i in 0 until count) {
                val serviceOrder = ServiceOrder()
                serviceOrder.buffer_id = c.getInt(0)
                serviceOrder.id = c.getString(1)
                serviceOrder.lat = c.getDouble(2)
                serviceOrder.lon = c.getDouble(3)
                // Scaling seconds back to milliseconds leaves the time at whole-second precision.
                val longDate = c.getLong(4)
                val timestamp = Calendar.getInstance()
                timestamp.timeInMillis = longDate * 1000
                serviceOrder.timestamp = timestamp
                serviceOrder.cod_type = c.getString(5)
                serviceOrder.cod_note = c.getString(6)

                results.add(serviceOrder)
                c.moveToNext()
            }
            c.close()
        }
        return results
    }

    fun deleteServiceOrderCodBuffer(serviceOrder: ServiceOrder) {
        // Deletes only the row whose buffer_id the ServiceOrder carries from fetchPending; other
        // rows for the same order id stay.
        val query = "delete from $SERVICE_ORDER_COD_BUFFER_TABLE_NAME where buffer_id = " + serviceOrder.buffer_id
        val st: SQLiteStatement? = mCacheData?.db?.compileStatement(query)
        st?.execute()
        st?.close()
    }



    companion object {
        /**
         * The order of this projection sets the cursor indexes read in fetchPending, from
         * buffer_id at 0 through cod_note at 6; num_tries at 7 is selected but not read.
         */
        private val SERVICE_ORDER_EVENT_BUFFER_COLUMNS = arrayOf(
                "buffer_id",
                "service_order_id",
                "lat",
                "lon",
                "timestamp",
                "cod_type",
                "cod_note",
                "num_tries"
        )
        private const val SERVICE_ORDER_COD_BUFFER_TABLE_NAME = "service_order_cod_buffer"
        private const val INSERT_SERVICE_ORDER_COD_BUFFER = "insert into " + SERVICE_ORDER_COD_BUFFER_TABLE_NAME +
            "(service_order_id, lat, lon, timestamp, cod_type, cod_note)" +
            "values (?,?,?,?,?,?)"
    }
}
