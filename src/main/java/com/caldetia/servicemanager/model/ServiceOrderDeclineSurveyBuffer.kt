package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderDeclineSurveyBuffer(private var mCacheData: CacheData?) {
    fun fetchPendingCount(): Long {
        var db = mCacheData?.db
        return DatabaseUtils.queryNumEntries(db, SERVICE_ORDER_DECLINE_SURVEY_BUFFER_TABLE_NAME, "num_tries < 5")
    }
    fun isSurveyPending(service_order_number: String, service_order_id: String): Boolean {
        var cursor: Cursor? = null
        val query = "SELECT * FROM service_order_decline_survey_buffer WHERE service_order_number=? and service_order_id=?"
        cursor = mCacheData?.db?.rawQuery(query, arrayOf(service_order_number, service_order_id))
        val count: Int = cursor?.count ?: 0
        cursor?.close()
        return count > 0
    }
    fun insertSurveyDecline(service_order_id: String?,
                            service_order_number: String?,
                            lat: Double, lon: Double, cal: Calendar): Long {
        val db = mCacheData?.db
        val stmt = db?.compileStatement(INSERT_SERVICE_ORDER_DECLINE_SURVEY_BUFFER)
        try {
            stmt?.bindString(1, service_order_id)
            stmt?.bindString(2, service_order_number)
            stmt?.bindDouble(3, lat)
            stmt?.bindDouble(4, lon)
            stmt?.bindLong(5, cal.timeInMillis/1000)
            return stmt?.executeInsert() ?: 0L
        } finally {
            stmt?.close()
        }
    }
    fun fetchPending(): ArrayList<ServiceOrder> {
        val surveyList = ArrayList<ServiceOrder>()
        val db = mCacheData?.db
        val cursor = db?.query(SERVICE_ORDER_DECLINE_SURVEY_BUFFER_TABLE_NAME,
            SERVICE_ORDER_DECLINE_SURVEY_BUFFER_COLUMNS, "num_tries < 5", null, null, null, "buffer_id desc")
        cursor?.moveToFirst()
        if (cursor != null) {
            val count: Int = cursor.count
            for (i in 0 until count) {
                val serviceOrder = ServiceOrder()
                serviceOrder.buffer_id = cursor.getInt(0)
                serviceOrder.setId(cursor.getString(1))
                serviceOrder.number = cursor.getString(2)
                serviceOrder.lat = cursor.getDouble(3)
                serviceOrder.lon = cursor.getDouble(4)
                serviceOrder.surveyTimestamp = cursor.getLong(5)
                surveyList.add(serviceOrder)
                cursor.moveToNext()
            }
            cursor.close()
        }
        return surveyList
    }
    fun deleteDeclineSurveyBuffer(serviceOrder: ServiceOrder) {
        var i = 0
        var selection = "delete from service_order_decline_survey_buffer where buffer_id = ${serviceOrder.buffer_id}"
        val db = mCacheData?.db
        if (db?.isOpen == true) {
            i = 1
        }
        if (i == 1) {
            db?.compileStatement(selection)?.let { statement ->
                statement.execute()
                statement.close()
            }
        }
    }
    companion object {
        fun pendingCount(cacheData: CacheData?): Long {
            var storage = ServiceOrderDeclineSurveyBuffer(cacheData)
            return storage.fetchPendingCount()
        }
        private const val SERVICE_ORDER_DECLINE_SURVEY_BUFFER_TABLE_NAME ="service_order_decline_survey_buffer"
        private val SERVICE_ORDER_DECLINE_SURVEY_BUFFER_COLUMNS =
            arrayOf("buffer_id", "service_order_id", "service_order_number", "lat", "lon", "timestamp", "num_tries");
        private const val INSERT_SERVICE_ORDER_DECLINE_SURVEY_BUFFER =
            "insert into service_order_decline_survey_buffer(service_order_id, service_order_number, lat, lon, timestamp)values (?,?,?,?,?)"
    }
}
