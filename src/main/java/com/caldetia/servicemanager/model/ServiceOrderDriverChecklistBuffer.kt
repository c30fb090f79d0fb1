/*
 * Keeps a local SQLite buffer of driver checklist entries, keyed by service order id and item id.
 * insertServicesRendered first counts rows for the pair through checkValueInDb. It then either
 * rewrites them through update or inserts a fresh row with a compiled statement. checkOrderIdInDB
 * reads an order's rows back into ServiceOrderItems, and deleteServiceOrderDriverChecklistBuffer
 * removes every row of the given orders. All work goes through cacheData's database; when
 * cacheData or its db is null, the calls do nothing and return 0 or an empty list.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceOrderDriverChecklistBuffer(private val cacheData: CacheData?) {
    /**
     * Compiled afresh on each insert and closed right after, so it never carries an open statement
     * from one call to the next.
     */
    private var insertServiceOrderServicesBufferStmt: SQLiteStatement? = null

    /**
     * Upserts one checklist entry. It returns the number of rows updated when the order and item
     * already exist, otherwise the new row id, and 0 when there is no database. A single update
     * therefore returns 1, the same value as an insert that produced row id 1.
     */
    fun insertServicesRendered(
        service_order_id: String,
        service_order_number: String,
        item_id: String,
        driver_checked: String,
        delivered_quantity: String,
        checked_quantity: String,
        notes: String,
        return_code: String,
        lat: Double,
        lon: Double,
        cal: Calendar
    ): Long {


        var valueCount = checkValueInDb(service_order_id, item_id)

        // A count above 1 means duplicate rows for the pair, and update rewrites all of them.
        if (valueCount > 0) {
            var rowsAffected = update(
                service_order_id,
                service_order_number,
                item_id,
                driver_checked,
                delivered_quantity,
                checked_quantity,
                notes,
                return_code,
                lat,
                lon,
                cal
            )

            return rowsAffected.toLong()
        } else {
            // A new statement is needed here because the previous one was closed after its insert.
            insertServiceOrderServicesBufferStmt =
                cacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_SERVICES_BUFFER)
            insertServiceOrderServicesBufferStmt?.bindString(1, service_order_id)
            insertServiceOrderServicesBufferStmt?.bindString(2, service_order_number)
            insertServiceOrderServicesBufferStmt?.bindString(3, item_id)
            insertServiceOrderServicesBufferStmt?.bindString(4, driver_checked)
            // Binding follows the column list of INSERT_SERVICE_ORDER_SERVICES_BUFFER, where
            // checked_quantity comes before delivered_quantity. Positions 5 and 6 are therefore
            // the reverse of the parameter order.
            insertServiceOrderServicesBufferStmt?.bindString(5, checked_quantity)
            insertServiceOrderServicesBufferStmt?.bindString(6, delivered_quantity)
            insertServiceOrderServicesBufferStmt?.bindString(7, notes)
            insertServiceOrderServicesBufferStmt?.bindString(8, return_code)
            insertServiceOrderServicesBufferStmt?.bindDouble(9, lat)
            insertServiceOrderServicesBufferStmt?.bindDouble(10, lon)
            // Stored as whole seconds, so 1700000000999 ms becomes 1700000000 and the milliseconds
            // are dropped.
            insertServiceOrderServicesBufferStmt?.bindLong(11, cal.getTimeInMillis() / 1000)

            // The finally block closes the statement even if executeInsert throws, and the
            // exception still propagates.
            val serviceItemBufferId = try {
                insertServiceOrderServicesBufferStmt?.executeInsert()
            } finally {
                insertServiceOrderServicesBufferStmt?.close()
            }
            // executeInsert gives -1 when the insert fails, and a null result from a missing
            // database becomes 0.
            return serviceItemBufferId?.toInt()?.toLong() ?: 0
        }
    }

    /**
     * updationg of ServiceOrderDriverChecklistBuffer
     *
     */
    private fun update(
        service_order_id: String,
        service_order_number: String,
        item_id: String,
        driver_checked: String,
        delivered_quantity: String,
        checked_quantity: String,
        notes: String,
        return_code: String,
        lat: Double,
        lon: Double,
        cal: Calendar
    ): Int {
        // Every column, the key columns included, is written, so matching rows are fully
        // overwritten. The timestamp uses the same seconds conversion as the insert path.
        var values = ContentValues()
        values.put("service_order_id", service_order_id)
        values.put("service_order_number", service_order_number)
        values.put("item_id", item_id)
        values.put("driver_checked", driver_checked)
        values.put("delivered_quantity", delivered_quantity)
        values.put("checked_quantity", checked_quantity)
        values.put("notes", notes)
        values.put("return_code", return_code)
        values.put("lat", lat)
        values.put("lon", lon)
        values.put("timestamp", cal.getTimeInMillis() / 1000)

        // Matches on both keys; a null result from a missing database becomes 0 at the return.
        var noOfrowseffedcted = cacheData?.db?.update(
            SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME,
            values, "service_order_id = ? AND item_id = ?",
            arrayOf(service_order_id, item_id)
        )
        println("rows affected :$noOfrowseffedcted")

        return noOfrowseffedcted ?: 0
    }

    //check with the Order id it is presenting in data base on not
    fun checkOrderIdInDB(order_id: String): ArrayList<ServiceOrderItems> {
        val pending = ArrayList<ServiceOrderItems>()
        // Newest buffered rows come first because of the buffer_id descending order.
        var c = cacheData?.db?.query(
            SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME,
            SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_COLUMNS,
            "service_order_id = ?",
            arrayOf(order_id),
            null,
            null,
            "buffer_id desc"
        )
        c?.moveToFirst()
        c?.getCount()
        if (c != null) {
            val numResults = c.count
            // Indices follow SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_COLUMNS; buffer_id,
            // service_order_id, service_order_number and num_tries (0, 1, 2, 12) are not copied.
            for (i in 0 until numResults) {
                val order = ServiceOrderItems()

                order.item_id = c.getString(3)
                // toBoolean gives true only for "true" in any letter case; any other text, such as
                // "1", gives false.
                order.driverChecked = c.getString(4).toBoolean()
                // Quantities must be stored as integer text, since text such as "abc" makes toInt
                // throw NumberFormatException.
                order.deliveredQuantity = c.getString(5).toInt()
                order.checkedQuantity = c.getString(6).toInt()
                order.driverNotes = c.getString(7)

                order.driverReturnCode = c.getString(8)

                order.lat = c.getDouble(9)
                order.lon = c.getDouble(10)

                val timestamp = c.getLong(11)
                val cal = Calendar.getInstance()
                // Reverses the seconds conversion used when the row was written.
                cal.setTimeInMillis(timestamp * 1000)
                order.timestamp = cal

                pending.add(order)

                // The loop is driven by the row count taken before it, not by the result of
                // moveToNext.
                c.moveToNext()
            }
            c.close()
        }
        // Empty when there is no database or no row for the order.
        return pending
    }
    /**
     * Counts the rows for the order and item pair; insertServicesRendered treats any count above 0
     * as an existing entry.
     */
    fun checkValueInDb(order_id: String, item_id: String): Int {
        var row = 0
        var c = cacheData?.db?.query(
            SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME,
            SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_COLUMNS,
            "service_order_id = ? AND item_id = ?",
            arrayOf(order_id, item_id),
            null,
            null,
            "buffer_id desc"
        )
        c?.moveToFirst()
        row = c?.getCount() ?: 0
        c?.close()
        return row

    }


    fun deleteServiceOrderDriverChecklistBuffer(serviceOrders: ArrayList<ServiceOrder>) {

        // Each order gets its own compiled statement, closed after running; an empty list deletes
        // nothing.
        for (serviceOrder in serviceOrders) {
            val sql =
                "delete from $SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME where service_order_id = ?"
            val stmt = cacheData?.db?.compileStatement(sql)
            stmt?.let {
                // A missing id stays unbound (NULL) and matches no rows
                serviceOrder.id?.let { id -> it.bindString(1, id) }
                it.execute()
                it.close()
            }
        }
    }

    companion object {


        private val SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME =
            "service_order_driver_checklist_buffer"
        /**
         * The order of this array fixes the cursor indices read in checkOrderIdInDB, so reordering
         * it shifts those reads.
         */
        private val SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_COLUMNS = arrayOf(
            "buffer_id",
            "service_order_id",
            "service_order_number",
            "item_id",
            "driver_checked",
            "delivered_quantity",
            "checked_quantity",
            "notes",
            "return_code",
            "lat",
            "lon",
            "timestamp",
            "num_tries"

        )
        // Insert statement for the ServiceOrderDriverChecklist buffer table
        private val INSERT_SERVICE_ORDER_SERVICES_BUFFER =
            "insert into " + SERVICE_ORDER_DRIVER_CHECKLIST_BUFFER_TABLE_NAME + "(service_order_id, " +
                    "service_order_number, " +
                    "item_id, " +
                    "driver_checked, " +
                    "checked_quantity, " +
                    "delivered_quantity, " +
                    "notes, " +
                    "return_code, " +
                    " lat, " +
                    "lon, " +
                    "timestamp)" +
                    "values (?,?,?,?,?,?,?,?,?,?,?)"

    }
}
