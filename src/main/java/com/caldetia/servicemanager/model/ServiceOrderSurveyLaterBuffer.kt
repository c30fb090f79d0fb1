/*
 * Keeps a local SQLite buffer of service orders whose survey was put off for later, with location,
 * time and an optional email. insertSurveyLater adds rows, and fetchPending turns rows with
 * num_tries below 5 into ServiceOrder objects that carry their buffer_id. deleteSurveyLaterBuffer
 * removes a row by that id, and fetchPendingCount counts the same set that fetchPending returns.
 * isSurveyPending instead checks for any row of a given order, whatever its tries.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderSurveyLaterBuffer(private val mCacheData: CacheData?) {

    /**
     * Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
     */
    fun fetchPendingCount(): Long =
        DatabaseUtils.queryNumEntries(
            mCacheData?.db,
            SERVICE_ORDER_SURVEY_LATER_BUFFER_TABLE_NAME,
            "num_tries < 5"
        )

    /**
     * True when any row exists for this number and id pair, including rows at or above the retry
     * limit that fetchPending leaves out.
     */
    fun isSurveyPending(service_order_number: String, service_order_id: String): Boolean {
        val qry = "SELECT * FROM service_order_survey_later_buffer WHERE service_order_number=? and service_order_id=?"
        var cursor: Cursor? = null
        if (mCacheData != null) {
            val db = mCacheData.db
            if (db != null) {
                cursor = db.rawQuery(qry, arrayOf(service_order_number, service_order_id))
            }
        }
        val count = cursor?.count ?: 0

        cursor?.close()

        return count > 0
    }


    /**
     * Returns the new row id, or 0 when there is no database. The time is stored in whole seconds,
     * so a Calendar at 1700000000999 ms is saved as 1700000000.
     */
    fun insertSurveyLater(
        service_order_id: String?,
        service_order_number: String?,
        lat: Double, lon: Double, cal: Calendar, email: String?
    ): Long {
        val statement =
            mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_SURVEY_LATER_BUFFER)
        statement?.bindString(1, service_order_id)
        statement?.bindString(2, service_order_number)
        statement?.bindDouble(3, lat)
        statement?.bindDouble(4, lon)
        statement?.bindLong(5, cal.timeInMillis / 1000)
        // Email is optional and is stored as NULL when absent.
        if (email != null) statement?.bindString(6, email) else statement?.bindNull(6)
        val rowId = statement?.executeInsert() ?: 0
        statement?.close()
        return rowId
    }

    fun fetchPending(): ArrayList<ServiceOrder> {
        val pending = ArrayList<ServiceOrder>()

        var cursor: Cursor? = null
        if (mCacheData != null) {
            val db = mCacheData.db
            if (db != null) {
                // Returns the newest rows first by buffer_id and excludes rows tried 5 or more
                // times.
                cursor = db.query(
                    SERVICE_ORDER_SURVEY_LATER_BUFFER_TABLE_NAME,
                    SERVICE_ORDER_SURVEY_LATER_BUFFER_COLUMNS,
                    "num_tries < 5",
                    null,
                    null,
                    null,
                    "buffer_id desc"
                )
            }
        }

        cursor?.moveToFirst()
        cursor?.let {

            val count = it.count
            for (i in 0 until count) {
                val order = ServiceOrder()
                // Positions follow SERVICE_ORDER_SURVEY_LATER_BUFFER_COLUMNS, which has no answers
                // column, so lat is index 3 here rather than 4 as in the ratings buffer; index 6,
                // num_tries, is not read.
                order.buffer_id = it.getInt(0)
                order.id = it.getString(1)
                order.number = it.getString(2)
                order.lat = it.getDouble(3)
                order.lon = it.getDouble(4)
                // Holds seconds, as written by insertSurveyLater.
                order.surveyTimestamp = it.getLong(5)
                order.email = it.getString(7)
                pending.add(order)
                it.moveToNext()
            }
            it.close()
        }
        return pending
    }

    /**
     * Deletes the single row whose buffer_id fetchPending set on serviceOrder; without a database
     * it does nothing.
     */
    fun deleteSurveyLaterBuffer(serviceOrder: ServiceOrder) {
        val sql = "delete from service_order_survey_later_buffer where buffer_id = " + serviceOrder.buffer_id
        if (mCacheData != null) {
            mCacheData.db?.run {
                val stmt = this.compileStatement(sql)
                stmt.execute()
                stmt.close()
            }
        }
    }

    companion object {
        private val INSERT_SERVICE_ORDER_SURVEY_LATER_BUFFER =
            "insert into service_order_survey_later_buffer(service_order_id, service_order_number, lat, lon, timestamp,email)values (?,?,?,?,?,?)"
        private val SERVICE_ORDER_SURVEY_LATER_BUFFER_TABLE_NAME = "service_order_survey_later_buffer"
        /**
         * fetchPending reads by position, so reordering this array shifts every field it fills.
         */
        private val SERVICE_ORDER_SURVEY_LATER_BUFFER_COLUMNS = arrayOf(
            "buffer_id",
            "service_order_id",
            "service_order_number",
            "lat",
            "lon",
            "timestamp",
            "num_tries",
            "email"
        )

        /**
         * Counts pending rows through a new throwaway instance.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            return ServiceOrderSurveyLaterBuffer(cacheData).fetchPendingCount()
        }
    }
}
