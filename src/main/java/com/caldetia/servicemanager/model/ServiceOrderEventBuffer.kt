/*
 * Buffers service order events in a local SQLite table. insertEvent adds one row per event with a
 * seconds timestamp. fetchPending reads the rows with num_tries below 5, oldest first, into
 * ServiceOrder objects that carry their buffer_id. deleteServiceOrderEventBuffer removes a row by
 * that buffer_id. fetchPendingCount and the companion pendingCount use the same filter as
 * fetchPending.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceOrderEventBuffer(private val cacheData: CacheData?) {
    /**
     * Number of rows with fewer than 5 tries in the service order event buffer table.
     */
    fun fetchPendingCount(): Long {
        // These are the same rows that fetchPending returns.
        return DatabaseUtils.queryNumEntries(cacheData?.db, SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME, "num_tries < 5")
    }

    /**
     * Only notes is bound conditionally; a null in any other string argument makes Android's
     * bindString throw IllegalArgumentException. Returns the new row id, -1 on a failed insert, or
     * 0 without a database.
     */
    fun insertEvent(
        service_order_id: String?,
        service_order_number: String?,
        event_type_to_server: String?,
        event_type: String?,
        notes: String?,
        lat: Double,
        lon: Double,
        cal: Calendar,
        load_table_id:String?,
        delayed_reason:String?,
        dtdl_order_id:String?
    ): Long {
        val stmt = cacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_EVENT_BUFFER)
        stmt?.apply {
            bindString(1, service_order_id)
            bindString(2, service_order_number)
            bindString(3, event_type_to_server)
            bindString(4, event_type)
            // A null note leaves parameter 5 unbound, so the column is stored as NULL.
            notes?.let { bindString(5, notes) }
            bindDouble(6, lat)
            bindDouble(7, lon)
            // Whole seconds, so the milliseconds are dropped.
            bindLong(8, cal.getTimeInMillis() / 1000)
            bindString(9, load_table_id)
            bindString(10, delayed_reason)
            bindString(11, dtdl_order_id)
        }
        // use closes the statement even when the insert throws.
        return stmt?.use { it.executeInsert() } ?: 0

    }
    fun fetchPending(): ArrayList<ServiceOrder> {

        val pending = ArrayList<ServiceOrder>()
        // Only this method asks cacheData to create a missing database; the other methods do
        // nothing on a null db.
        if (cacheData?.db == null) {
            cacheData?.createDb()
        }
        // The same num_tries < 5 filter as fetchPendingCount, ordered by timestamp ascending so
        // the oldest events come first.
        val c: Cursor? = cacheData?.db?.query(
            SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME,
            SERVICE_ORDER_EVENT_BUFFER_COLUMNS,
            "num_tries < 5",
            null,
            null,
            null,
            "timestamp asc"
        )

        c?.moveToFirst()
        c?.let {
            val numResults = it.count
            for (i in 0 until numResults) {
                val order = ServiceOrder()

                order.buffer_id = it.getInt(0)
                order.id = it.getString(1)
                order.number = it.getString(2)
                order.event_type_to_server = it.getString(3)
                // The event_type column lands in serviceOrderStatus.
                order.serviceOrderStatus = it.getString(4)
                // A NULL note becomes an empty string.
                order.notCompletedNotes = it.getString(5) ?: ""
                order.lat = it.getDouble(6)
                order.lon = it.getDouble(7)

                // Convert unix timestamp to java calendar object
                val timestamp = it.getLong(8)
                val cal = Calendar.getInstance()
                cal.setTimeInMillis(timestamp * 1000)
                order.timestamp = cal
                // Index 9, num_tries, is skipped, so indices 10 to 12 map to the last three
                // columns.
                order.load_table_id = it.getString(10)
                order.delayed_reason = it.getString(11)
                order.dtdl_order_id = it.getString(12)
                pending.add(order)

                it.moveToNext()
            }
            it.close()
        }

        return pending
    }

    fun deleteServiceOrderEventBuffer(serviceOrder: ServiceOrder) {
        // The Int buffer_id is written straight into the SQL. Only an order read through
        // fetchPending carries the buffer_id of a row in this table.
        var sql = "delete from $SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME where buffer_id = ${serviceOrder.buffer_id}"
        var stmt = cacheData?.db?.compileStatement(sql)
        stmt?.let {
            it.execute()
            it.close()
        }
    }

    companion object {

        /**
         * Number of rows under 5 tries in the service order event buffer of the given cache.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            // A new instance per call is enough because the class holds no state besides
            // cacheData.
            return ServiceOrderEventBuffer(cacheData).fetchPendingCount()
        }
        private val SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME = "service_order_event_buffer"

        /**
         * The order of this array fixes the cursor indices read in fetchPending.
         */
        private val SERVICE_ORDER_EVENT_BUFFER_COLUMNS = arrayOf<String>(

            "buffer_id",
            "service_order_id",
            "service_order_number",
            "event_type_to_server",
            "event_type",
            "notes",
            "lat",
            "lon",
            "timestamp",
            "num_tries",
            "load_table_id",
            "delayed_reason",
            "dtdl_order_id"
        )
        // Insert statement for the ServiceOrder event buffer table
        private val INSERT_SERVICE_ORDER_EVENT_BUFFER =
            "insert into " + SERVICE_ORDER_EVENT_BUFFER_TABLE_NAME + "(service_order_id, " +
                    "service_order_number, " +
                    "event_type_to_server, " +
                    "event_type , " +
                    "notes, " +
                    "lat, " +
                    "lon, " +
                    "timestamp," +
                    "load_table_id," +
                    "delayed_reason," +
                    "dtdl_order_id)" +
                    "values (?,?,?,?,?,?,?,?,?,?,?)"

    }


}
