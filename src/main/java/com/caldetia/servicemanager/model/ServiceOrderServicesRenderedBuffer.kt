/*
 * Stores services-rendered records for service orders in a local SQLite buffer table reached
 * through the CacheData database, and reads them back as ServiceOrderService objects.
 * insertServicesRendered writes a row. fetchPending returns rows with fewer than 5 tries in
 * ascending buffer_id order. updateServiceOrderService or deleteServiceOrderServiceBuffer then
 * rewrite or remove a row by its buffer_id. Timestamps are kept as whole seconds in the table and
 * turned back into a Calendar in milliseconds on read. When mCacheData or its db is null, every
 * method skips the database work and returns an empty list, 0 or nothing.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.ArrayList
import java.util.Calendar

class ServiceOrderServicesRenderedBuffer(private var mCacheData: CacheData?) {
    /**
     * Holds the statement compiled by the latest insertServicesRendered call; it stays open until
     * the next insert closes and replaces it.
     */
    private var insertServiceOrderServicesBufferStmt: SQLiteStatement? = null

    fun insertServicesRendered(
        service_order_id: String?,
        service_order_number: String?,
        servicesStr: String?,
        lat: Double,
        lon: Double,
        cal: Calendar,
        servicesDetailsStr: String?,
        load_table_id: String?,
        dtdl_order_id: String?
    ): Long {
        var servicesStr = servicesStr
        if (servicesStr == null) {
            servicesStr = ""
        }
        // Closing the previous call's statement before compiling a new one keeps at most one
        // compiled insert open at a time.
        insertServiceOrderServicesBufferStmt?.close()
        insertServiceOrderServicesBufferStmt =
            mCacheData?.db?.compileStatement(
                INSERT_SERVICE_ORDER_SERVICES_BUFFER
            )
        // Bind indices 1 to 9 follow the column order in INSERT_SERVICE_ORDER_SERVICES_BUFFER, so
        // reordering either side shifts values into the wrong columns.
        insertServiceOrderServicesBufferStmt?.bindString(1, service_order_id)
        insertServiceOrderServicesBufferStmt?.bindString(2, service_order_number)
        insertServiceOrderServicesBufferStmt?.bindString(3, servicesStr)
        insertServiceOrderServicesBufferStmt?.bindDouble(4, lat)
        insertServiceOrderServicesBufferStmt?.bindDouble(5, lon)
        // timestamp is stored in seconds
        insertServiceOrderServicesBufferStmt?.bindLong(6, cal.timeInMillis / 1000)

        var servicesDetailsStr = servicesDetailsStr
        if (servicesDetailsStr == null) {
            servicesDetailsStr = ""
        }
        insertServiceOrderServicesBufferStmt?.bindString(7, servicesDetailsStr)
        insertServiceOrderServicesBufferStmt?.bindString(8, load_table_id)
        insertServiceOrderServicesBufferStmt?.bindString(9, dtdl_order_id)


        // Returns the new row id from executeInsert, or 0 when there is no database to compile
        // against.
        return insertServiceOrderServicesBufferStmt?.executeInsert() ?: 0L
    }

    /**
     * Columns are read by position in SERVICE_ORDER_SERVICES_BUFFER_COLUMNS; index 7, num_tries,
     * is used only by the filter and is not copied, so the reads jump from 6 to 8.
     */
    fun fetchPending(): ArrayList<ServiceOrderService?> {
        val result = ArrayList<ServiceOrderService?>()
        val sb = mCacheData?.db?.query(
            SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME,
            SERVICE_ORDER_SERVICES_BUFFER_COLUMNS,
            "num_tries < 5",
            null,
            null,
            null,
            "buffer_id asc"
        )
        sb?.moveToFirst()
        if (sb != null) {
            // Runs sb.count times, advancing one row per pass; an empty result leaves the list
            // empty.
            for (i in 0 until sb.count) {
                val service = ServiceOrderService()
                service.buffer_id = sb.getInt(0)
                service.service_order_id = sb.getString(1)
                service.service_order_number = sb.getString(2)
                service.servicesStr = sb.getString(3)
                service.lat = sb.getDouble(4)
                service.lon = sb.getDouble(5)
                val timestampInt = sb.getLong(6)
                service.servicesDetailsStr = sb.getString(8)
                service.load_table_id = sb.getString(9)
                service.dtdl_order_id = sb.getString(10)
                val cal = Calendar.getInstance()
                // Seconds are scaled back to milliseconds, so a Calendar inserted at
                // 1,700,000,123,456 ms was stored as 1,700,000,123 and reads back as
                // 1,700,000,123,000, without the sub-second part.
                cal.timeInMillis = timestampInt * 1000
                service.timestamp = cal
                result.add(service)
                sb.moveToNext()
            }
            sb.close()
        }
        return result
    }


    /**
     * Removes rows whose buffer_id matches the one on the object, which fetchPending fills from
     * cursor column 0.
     */
    fun deleteServiceOrderServiceBuffer(serviceOrderService: ServiceOrderService) {
        val sql: String =
            "delete from " + SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME + " where buffer_id = " + serviceOrderService.buffer_id
        val stmt = mCacheData?.db?.compileStatement(sql)
        stmt?.execute()
        stmt?.close()
    }

    /**
     * Writes every mapped field back onto the row with the same buffer_id; num_tries is not among
     * the values, so it keeps its stored value.
     */
    fun updateServiceOrderService(serviceOrderService: ServiceOrderService) {
        val values = ContentValues()
        values.put("buffer_id", serviceOrderService.buffer_id)
        values.put("service_order_id", serviceOrderService.service_order_id)
        values.put("service_order_number", serviceOrderService.service_order_number)
        values.put("items_list_str", serviceOrderService.servicesStr)
        values.put("lat", serviceOrderService.lat)
        values.put("lon", serviceOrderService.lon)
        // timestamp is stored in seconds, as in insertServicesRendered
        values.put("timestamp", serviceOrderService.timestamp?.let { it.timeInMillis / 1000 })
        values.put("items_details_str", serviceOrderService.servicesDetailsStr)
        values.put("load_table_id", serviceOrderService.load_table_id)
        values.put("dtdl_order_id", serviceOrderService.dtdl_order_id)

        // The update call yields the count of changed rows, which is only printed, not returned.
        val ret = mCacheData?.db?.update(
            SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME,
            values, "buffer_id = ?", arrayOf<String?>(serviceOrderService.buffer_id.toString() + "")
        )
        System.out.println("*************Updating ***************** $ret")
    }

    companion object {
        private const val SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME =
            "service_order_services_buffer_v1"
        /**
         * Order matters: fetchPending reads cursor columns by these positions.
         */
        private val SERVICE_ORDER_SERVICES_BUFFER_COLUMNS =
            arrayOf<String?>(
                "buffer_id",
                "service_order_id",
                "service_order_number",
                "items_list_str",
                "lat",
                "lon",
                "timestamp",
                "num_tries",
                "items_details_str",
                "load_table_id",
                "dtdl_order_id"
            )
        /**
         * buffer_id and num_tries are left out of the column list, so insertServicesRendered never
         * sets them.
         */
        private const val INSERT_SERVICE_ORDER_SERVICES_BUFFER =
            "insert into " + SERVICE_ORDER_SERVICES_BUFFER_TABLE_NAME +
                    "(service_order_id, service_order_number, items_list_str, lat, lon, timestamp, items_details_str,load_table_id,dtdl_order_id)" +
                    "values (?,?,?,?,?,?,?,?,?)"
    }
}
