package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderCustomerEmailBuffer(private var mCacheData: CacheData?) {
    fun insertCustomerEmail(
        service_order_id: String?,
        service_order_number: String?, email:String?,
        lat: Double, lon: Double, cal: Calendar): Long {
        val db: SQLiteDatabase? = mCacheData?.db
        val stmt = db?.compileStatement(INSERT_SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER)
        try {
            stmt?.bindString(1, service_order_id)
            stmt?.bindString(2, service_order_number)
            stmt?.bindString(3, email)
            stmt?.bindDouble(4, lat)
            stmt?.bindDouble(5, lon)
            stmt?.bindLong(6, cal.timeInMillis/1000)
            return stmt?.executeInsert() ?: 0L
        } finally {
            stmt?.close()
        }
    }
    fun fetchPending(): ArrayList<ServiceOrder> {
        val arrayList = ArrayList<ServiceOrder>()
        val db: SQLiteDatabase? = mCacheData?.db
        val cursor = db?.query(SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_TABLE_NAME,
            SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_COLUMNS,
            "num_tries < 5", null, null, null, "buffer_id desc")
        cursor?.moveToFirst()
        if (cursor != null) {
            val count: Int = cursor.count
            for (i in 0 until count) {
                val serviceOrder = ServiceOrder()
                serviceOrder.buffer_id = cursor.getInt(0)
                serviceOrder.setId(cursor.getString(1))
                serviceOrder.number = cursor.getString(2)
                serviceOrder.email = cursor.getString(3)
                serviceOrder.lat = cursor.getDouble(4)
                serviceOrder.lon = cursor.getDouble(5)
                serviceOrder.surveyTimestamp = cursor.getLong(6)
                arrayList.add(serviceOrder)
                cursor.moveToNext()
            }
            cursor.close()
        }
        return arrayList
    }
    fun fetchPendingCount(): Long {
        var db = mCacheData?.db
        return DatabaseUtils.queryNumEntries(db, SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_TABLE_NAME, "num_tries < 5")
    }
    fun deleteCustomerEmailBuffer(serviceOrder: ServiceOrder) {
        var selection = "delete from service_order_customer_email_buffer where buffer_id = ${serviceOrder.buffer_id}"
        val db = mCacheData?.db
        db?.compileStatement(selection)?.let { statement ->
            statement.execute()
            statement.close()
        }
    }
    companion object {
        private const val SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_TABLE_NAME ="service_order_customer_email_buffer"
        private val SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER_COLUMNS =
            arrayOf("buffer_id", "service_order_id", "service_order_number", "email", "lat", "lon", "timestamp", "num_tries");
        private const val INSERT_SERVICE_ORDER_CUSTOMER_EMAIL_BUFFER =
            "insert into service_order_customer_email_buffer(service_order_id, service_order_number, email, lat, lon, timestamp)values (?,?,?,?,?,?)"
        fun pendingCount(cacheData: CacheData?): Long {
            var storage = ServiceOrderCustomerEmailBuffer(cacheData)
            return storage.fetchPendingCount()
        }
    }
}
