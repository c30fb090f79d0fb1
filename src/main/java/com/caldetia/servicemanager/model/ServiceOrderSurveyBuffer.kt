/*
 * Stores survey answers for service orders in a local SQLite buffer table and reads them back out.
 * insertRatings adds a row. fetchPending and fetchPendingCount both look only at rows whose
 * num_tries is below 5. isSurveyPending checks for any row of an order, and
 * deleteSurveyRatingsBuffer removes one row by the buffer_id that fetchPending set on each
 * SurveyQuestions. Most methods reach the database through the shared CacheData and return an
 * empty list, false or 0 when it or its db is null.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderSurveyBuffer(private val mCacheData: CacheData?) {

    /**
     * Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
     */
    fun fetchPendingCount(): Long =
        DatabaseUtils.queryNumEntries(
            mCacheData?.db,
            SERVICE_ORDER_SURVEY_BUFFER_TABLE_NAME,
            "num_tries < 5"
        )

    /**
     * Binds the eight values in the column order of INSERT_SERVICE_ORDER_SURVEY_BUFFER and returns
     * the new row id, or 0 when there is no database.
     */
    fun insertRatings(
        service_order_id: String?,
        service_order_number: String?,
        answerString: String?, lat: Double, lon: Double, cal: Calendar, signature_url: String?, imageIdInDevice: String?
    ): Long {
        val statement = mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_SURVEY_BUFFER)
        statement?.bindString(1, service_order_id)
        statement?.bindString(2, service_order_number)
        statement?.bindString(3, answerString)
        statement?.bindDouble(4, lat)
        statement?.bindDouble(5, lon)
        // The time is stored as whole seconds: 1700000000123 ms becomes 1700000000, and the
        // remainder is dropped.
        statement?.bindLong(6, cal.timeInMillis / 1000)
        if (signature_url != null) statement?.bindString(7, signature_url) else statement?.bindNull(7)
        if (imageIdInDevice != null) statement?.bindString(8, imageIdInDevice) else statement?.bindNull(8)
        // use closes the compiled statement even if executeInsert throws.
        return statement?.use { it.executeInsert() } ?: 0
    }

    /**
     * Matches on both order number and id and ignores num_tries, so a row already past the retry
     * limit still counts as pending here.
     */
    fun isSurveyPending(service_order_number: String, service_order_id: String): Boolean {
        val qry = "SELECT * FROM service_order_survey_buffer WHERE service_order_number=? and service_order_id=?"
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

    fun fetchPending(): ArrayList<SurveyQuestions> {
        val pending = ArrayList<SurveyQuestions>()

        var cursor: Cursor? = null
        if (mCacheData != null) {
            val db = mCacheData.db
            if (db != null) {
                // Returns the newest rows first and leaves out rows with 5 or more tries.
                cursor = db.query(
                    SERVICE_ORDER_SURVEY_BUFFER_TABLE_NAME,
                    SERVICE_ORDER_SURVEY_BUFFER_COLUMNS,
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

                // Columns are read by position, so these indexes must follow
                // SERVICE_ORDER_SURVEY_BUFFER_COLUMNS; index 7, num_tries, is skipped.
                val buffer_id = it.getInt(0)

                val q = SurveyQuestions()
                q.buffer_id = buffer_id
                q.id = it.getString(1)
                q.order_number = it.getString(2)
                q.answerString = it.getString(3)
                q.lat = it.getDouble(4)
                q.lon = it.getDouble(5)
                q.timeStamp = it.getLong(6)
                q.signatureUrl = it.getString(8)
                // Only this column is looked up by name.
                q.imageIdInDevice = it.getString(it.getColumnIndex(IMAGE_ID_IN_DEVICE))
                pending.add(q)
                it.moveToNext()
            }
            it.close()
        }
        return pending
    }

    /**
     * Removes the row whose buffer_id matches the one fetchPending set on surveyQuestions, and
     * does nothing without a database.
     */
    fun deleteSurveyRatingsBuffer(surveyQuestions: SurveyQuestions) {
        val sql = "delete from service_order_survey_buffer where buffer_id = " + surveyQuestions.buffer_id
        if (mCacheData != null) {
            mCacheData.db?.run {
                val stmt = this.compileStatement(sql)
                stmt.execute()
                stmt.close()
            }
        }
    }

    companion object {
        private val INSERT_SERVICE_ORDER_SURVEY_BUFFER =
            "insert into service_order_survey_buffer(service_order_id, service_order_number, answers, lat, lon, timestamp,signature_url, image_id_in_device)values (?,?,?,?,?,?,?,?)"
        private val SERVICE_ORDER_SURVEY_BUFFER_TABLE_NAME = "service_order_survey_buffer"
        /**
         * The order here fixes the cursor positions that fetchPending reads by index.
         */
        private val SERVICE_ORDER_SURVEY_BUFFER_COLUMNS = arrayOf(
            "buffer_id",
            "service_order_id",
            "service_order_number",
            "answers",
            "lat",
            "lon",
            "timestamp",
            "num_tries",
            "signature_url",
            "image_id_in_device"
        )
        private val IMAGE_ID_IN_DEVICE = "image_id_in_device"

        /**
         * Shortcut that builds a throwaway instance just to count pending rows.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            return ServiceOrderSurveyBuffer(cacheData).fetchPendingCount()
        }
    }

}
