/*
 * Keeps a local SQLite queue of location-and-order records in the verify_buffer table, using the
 * database handle held by CacheData. Rows go in through insertData and come back as VerifyAgeModel
 * lists from fetchAll or getByOrderId. deleteAll and deleteById remove rows, and fetchPendingCount
 * or pendingCount report how many remain. Timestamps are stored as whole seconds, so the write
 * side and both read sides must agree on that unit.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.util.Log
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class VerifyAgeBuffer(private var cacheData: CacheData) {

    /**
     * Taken once from CacheData at construction; when it is null, queries and deletes here do
     * nothing and the fetch methods return empty lists. insertData and fetchPendingCount read
     * cacheData.db again instead of using this field.
     */
    private val db: SQLiteDatabase?

    init {
        db = cacheData.db
    }

    /**
     * Binds parameters 1, 2, 3 and 5 only, so parameter 4 (order_number) stays unbound and SQLite
     * stores NULL there. A null database turns the whole call into a no-op.
     */
    fun insertData(model: VerifyAgeModel) {
        val statement: SQLiteStatement? = cacheData.db?.compileStatement(INSERT_DATA)
        statement?.bindDouble(1, model.lat)
        statement?.bindDouble(2, model.lon)
        statement?.bindString(3, model.order_id)
        // Stored as seconds, so 1,700,000,123,456 ms becomes 1,700,000,123. A null timestamp is
        // written as 0.
        statement?.bindLong(5, model.timestamp?.timeInMillis?.div(1000) ?: 0)
        println("*************Inserting *****************")
        statement?.executeInsert()
        statement?.close()
    }

    /**
     * Returns every row ordered by id ascending. It reads id, lat, lon, order_id and timestamp
     * back, but not order_number.
     */
    fun fetchAll(): ArrayList<VerifyAgeModel> {
        val list = ArrayList<VerifyAgeModel>()
        val cursor = db?.query(TABLE_NAME, null, null, null, null, null, ID)
        cursor?.let {
            while (it.moveToNext()) {
                val model = VerifyAgeModel()
                model.id = it.getInt(it.getColumnIndex(ID))
                model.lat = it.getDouble(it.getColumnIndex(LATITUDE))
                model.lon = it.getDouble(it.getColumnIndex(LONGITUDE))
                model.order_id = it.getString(it.getColumnIndex(ORDER_ID))
                val lt = it.getLong(it.getColumnIndex(TIMESTAMP))
                val instance = Calendar.getInstance()
                // Converts seconds back to milliseconds, so the sub-second part is lost:
                // 1,700,000,123,456 stored as 1,700,000,123 returns as 1,700,000,123,000.
                instance.timeInMillis = lt * 1000
                model.timestamp = instance
                list.add(model)
            }
            it.close()
        }
        return list
    }

    fun deleteAll() {
        db?.delete(TABLE_NAME, null, null)
    }
    fun deleteById(id: String) {
        // The id goes through toInt before it is placed in the SQL text, so a non-numeric string
        // throws NumberFormatException and no delete runs.
        val rows = db?.delete(TABLE_NAME, "$ID = ${id.toInt()}", null)
        Log.d("DELTED Route by date", "${rows}rows deleted")
    }

    /**
     * Unlike deleteById, the order id is passed as a bound argument. Rows come back in whatever
     * order SQLite returns them, and no match or a null database gives an empty list.
     */
    fun getByOrderId(orderId: String): ArrayList<VerifyAgeModel> {
        val list = ArrayList<VerifyAgeModel>()
        val cursor = db?.query(
                TABLE_NAME, arrayOf(
                ID, LATITUDE,
                LONGITUDE, ORDER_ID, TIMESTAMP
        ),
                "$ORDER_ID=?", arrayOf(orderId), null, null, null, null
        )
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()){
                val model = VerifyAgeModel()
                model.id = cursor.getInt(cursor.getColumnIndex(ID))
                model.lat = cursor.getDouble(cursor.getColumnIndex(LATITUDE))
                model.lon = cursor.getDouble(cursor.getColumnIndex(LONGITUDE))
                model.order_id = cursor.getString(cursor.getColumnIndex(ORDER_ID))
                val lt = cursor.getLong(cursor.getColumnIndex(TIMESTAMP))
                val instance = Calendar.getInstance()
                instance.timeInMillis = lt * 1000
                model.timestamp = instance
                list.add(model)
            }
        }
        cursor?.close()
        return list
    }

    /**
     * Counts all rows in the table, not only those for one order.
     */
    fun fetchPendingCount(): Long {
        return DatabaseUtils.queryNumEntries(cacheData.db, TABLE_NAME)
    }

    companion object {

        const val TABLE_NAME = "verify_buffer"

        const val ID = "id"
        const val LATITUDE = "lat"
        const val LONGITUDE = "lon"
        const val ORDER_ID = "order_id"
        const val ORDER_NUMBER = "order_number"
        const val TIMESTAMP = "timestamp"

        private const val INSERT_DATA =
                "insert into $TABLE_NAME($LATITUDE,$LONGITUDE,$ORDER_ID,$ORDER_NUMBER,$TIMESTAMP)" +
                        "values (?,?,?,?,?)"

        /**
         * Builds a short-lived VerifyAgeBuffer only to count rows, for callers that hold just a
         * CacheData.
         */
        fun pendingCount(cacheData: CacheData): Long {

            return VerifyAgeBuffer(cacheData).fetchPendingCount()
        }
    }


}
