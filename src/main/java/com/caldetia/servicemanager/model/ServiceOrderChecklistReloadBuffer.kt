/*
 * Keeps per-item checklist state for service orders in a SQLite table, keyed by the pair of
 * service order number and item id. insert works as an upsert: it asks checkValueInDb whether the
 * pair exists, then either updates the existing rows or adds a new one. fetchAll reads every row
 * back in id order, and the delete methods clear either the whole table or one service order.
 * insert's new-row path, fetchAll and the deletes use the database taken at construction, while
 * update and checkValueInDb read it again from mCacheData.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData

/**
 * db is read from cacheData once, here, so a database that CacheData gains later is not seen by
 * the paths that use db.
 */
public class ServiceOrderChecklistReloadBuffer(cacheData: CacheData) {
    private var mCacheData: CacheData? = cacheData
    private val db: SQLiteDatabase? = cacheData.db
    private var insertLineItemsBufferStmt: SQLiteStatement? = null

    /**
     * The return value depends on the path. For a new pair it is the new row id, -1 if SQLite's
     * insert fails, or 0 with no database. For an existing pair it is the count of updated rows.
     */
    public fun insert(serviceOrderLineItemModel: ServiceOrderLineItemModel):Long {
        var insertedId = 0
        // A null service order number or item id skips the lookup and always inserts a new row.
        val lineItemId = if (serviceOrderLineItemModel.service_order_number != null && serviceOrderLineItemModel.item_id != null)
            checkValueInDb(serviceOrderLineItemModel.service_order_number!!, serviceOrderLineItemModel.item_id!!)
        else 0
        if (lineItemId > 0) {
            insertedId = update(serviceOrderLineItemModel)
        } else {
            val values = ContentValues()
            values.put(ServiceOrderChecklistReloadBuffer.SERVICE_ORDER_NUMBER, serviceOrderLineItemModel.service_order_number)
            values.put(ServiceOrderChecklistReloadBuffer.ITEM_ID, serviceOrderLineItemModel.item_id)
            values.put(ServiceOrderChecklistReloadBuffer.DRIVER_CHECKED, serviceOrderLineItemModel.driver_checked)
            values.put(ServiceOrderChecklistReloadBuffer.DELIVERED_QUANTITY, serviceOrderLineItemModel.delivered_quantity)
            values.put(ServiceOrderChecklistReloadBuffer.CHECKED_QUANTITY, serviceOrderLineItemModel.checked_quantity)
            values.put(ServiceOrderChecklistReloadBuffer.NOTES, serviceOrderLineItemModel.notes)
            values.put(ServiceOrderChecklistReloadBuffer.RETURN_CODE, serviceOrderLineItemModel.return_code)
            // SQLite's insert returns a Long row id, which is narrowed to Int here.
            insertedId = db?.insert(SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME, null, values)?.toInt() ?: 0
        }
        return insertedId.toLong()
    }

    /**
     * Rewrites every column, including both key columns, on all rows matching the pair, and
     * returns how many rows changed.
     */
    private fun update(serviceOrderLineItemModel: ServiceOrderLineItemModel): Int{
        val values = ContentValues()
        values.put(ServiceOrderChecklistReloadBuffer.SERVICE_ORDER_NUMBER, serviceOrderLineItemModel.service_order_number)
        values.put(ServiceOrderChecklistReloadBuffer.ITEM_ID, serviceOrderLineItemModel.item_id)
        values.put(ServiceOrderChecklistReloadBuffer.DRIVER_CHECKED, serviceOrderLineItemModel.driver_checked)
        values.put(ServiceOrderChecklistReloadBuffer.DELIVERED_QUANTITY, serviceOrderLineItemModel.delivered_quantity)
        values.put(ServiceOrderChecklistReloadBuffer.CHECKED_QUANTITY, serviceOrderLineItemModel.checked_quantity)
        values.put(ServiceOrderChecklistReloadBuffer.NOTES, serviceOrderLineItemModel.notes)
        values.put(ServiceOrderChecklistReloadBuffer.RETURN_CODE, serviceOrderLineItemModel.return_code)
        return mCacheData?.db?.update(SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME, values, "${ServiceOrderChecklistReloadBuffer.SERVICE_ORDER_NUMBER} = ?" +" AND ${ServiceOrderChecklistReloadBuffer.ITEM_ID} = ?", arrayOf(serviceOrderLineItemModel.service_order_number, serviceOrderLineItemModel.item_id)) ?: 0
    }

    /**
     * Returns how many rows hold this order number and item id, not a row id. It returns 0 when
     * there is no database, and insert treats any positive count as a match. The id desc ordering
     * does not change the count.
     */
    public fun checkValueInDb(order_number: String, item_id: String): Int {
        val c =
            mCacheData?.db?.query(
                SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME,
                SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_COLUMNS,
                "${ServiceOrderChecklistReloadBuffer.SERVICE_ORDER_NUMBER} = ?" + " AND ${ServiceOrderChecklistReloadBuffer.ITEM_ID} = ?",
                arrayOf(order_number, item_id),
                null,
                null,
                "id desc"
            )
        c?.moveToFirst()

        val count = c?.count ?: 0
        c?.close()
        return count
    }

    public fun fetchAll(): ArrayList<ServiceOrderLineItemModel> {
        val results = arrayListOf<ServiceOrderLineItemModel>()
        var c: Cursor? = null
        // A null projection returns the columns in the table's own order. The index reads below
        // assume id, service_order_number, item_id, driver_checked, delivered_quantity,
        // checked_quantity, notes and return_code sit at positions 0 to 7.
        if(db != null){
            c = db?.query(
                    SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "id"
            )
        }

        // The cursor starts before the first row, so moveToNext alone steps through every row; a
        // null cursor ends the loop at once.
        while (c?.moveToNext() == true) {
            val serviceOrderLineItem = ServiceOrderLineItemModel()
            serviceOrderLineItem.id = c.getInt(0)
            serviceOrderLineItem.service_order_number = c.getString(1)
            serviceOrderLineItem.item_id = c.getString(2)
            serviceOrderLineItem.driver_checked = c.getString(3)
            serviceOrderLineItem.delivered_quantity = c.getInt(4)
            serviceOrderLineItem.checked_quantity = c.getInt(5)
            serviceOrderLineItem.notes = c.getString(6)
            serviceOrderLineItem.return_code = c.getString(7)

            results.add(serviceOrderLineItem)
        }
        c?.close()

        return results
    }

    /**
     * Removes every row, whatever its order number.
     */
    public fun deleteAll() {
        db?.delete(SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME, null, null)
    }

    /**
     * Removes all items of one service order, whatever their item id.
     */
    public fun deleteWithServiceOrderNumber(service_order_number: String):Unit {
        db?.delete(SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME, "${SERVICE_ORDER_NUMBER} = ?", arrayOf(service_order_number))
    }

    companion object {
        public const val ID = "id"
        public const val SERVICE_ORDER_NUMBER = "service_order_number"
        public const val ITEM_ID = "item_id"
        public const val DRIVER_CHECKED = "driver_checked"
        public const val DELIVERED_QUANTITY = "delivered_quantity"
        public const val CHECKED_QUANTITY = "checked_quantity"
        public const val NOTES = "notes"
        public const val RETURN_CODE = "return_code"
        private val SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_COLUMNS = arrayOf(
                ID,
                SERVICE_ORDER_NUMBER,
                ITEM_ID,
                DRIVER_CHECKED,
                DELIVERED_QUANTITY,
                CHECKED_QUANTITY,
                NOTES,
                RETURN_CODE
        )
        public const val SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME = "service_order_checklist_reload_buffer"
        private const val INSERT_SERVICE_ORDER_SERVICES_BUFFER = "insert into " + SERVICE_ORDER_CHECKLIST_RELOAD_BUFFER_TABLE_NAME +
                "( ${SERVICE_ORDER_NUMBER}, ${ITEM_ID}, ${DRIVER_CHECKED}, ${CHECKED_QUANTITY}, ${DELIVERED_QUANTITY}, ${NOTES}, ${RETURN_CODE})" +
                "values (?,?,?,?,?,?,?)"
    }
}
