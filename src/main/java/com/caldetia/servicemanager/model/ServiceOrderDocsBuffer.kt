package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderDocsBuffer(private var mCacheData: CacheData?) {
    fun insertDocs(service_order_id: String?,
                   service_order_number: String?,
                   title: String?, path: String?,
                   lat: Double,
                   lon: Double, cal: Long): Long {
        val db = mCacheData?.db
        val stmt = db?.compileStatement(INSERT_SERVICE_ORDER_DOCS_BUFFER)
        stmt?.bindString(1, service_order_id)
        stmt?.bindString(2, service_order_number)
        stmt?.bindString(3, title)
        stmt?.bindString(4, path)
        stmt?.bindDouble(5, lat)
        stmt?.bindDouble(6, lon)
        stmt?.bindLong(7, cal)
        return stmt?.use { it.executeInsert() } ?: 0L
    }
    fun fetchForServiceNumber(service_order_number: String): ArrayList<ServiceOrderDocs> {
        return ArrayList<ServiceOrderDocs>().also { serviceOrderBufferList ->
            val db = mCacheData?.db
            val cursor = db?.query(SERVICE_ORDER_DOCS_BUFFER_TABLE_NAME,
                SERVICE_ORDER_DOCS_BUFFER_COLUMNS, "service_order_number = ?",
                arrayOf(service_order_number), null, null, "buffer_id desc")
            cursor?.moveToFirst()
            if (cursor != null) {
                val count: Int = cursor.count
                repeat(count) {
                    val serviceOrderDocs = ServiceOrderDocs()
                    serviceOrderDocs.buffer_id = cursor.getInt(0)
                    serviceOrderDocs.service_order_id = cursor.getString(1)
                    serviceOrderDocs.service_order_number = cursor.getString(2)
                    serviceOrderDocs.title = cursor.getString(3)
                    serviceOrderDocs.imagePath = cursor.getString(4)
                    serviceOrderDocs.url = cursor.getString(4)
                    serviceOrderDocs.thumb_nail_url = cursor.getString(4)
                    serviceOrderDocs.lat = cursor.getDouble(5)
                    serviceOrderDocs.lon = cursor.getDouble(6)
                    serviceOrderDocs.timeUpdated = cursor.getLong(7)
                    val timestampSeconds = cursor.getLong(7)
                    val current = Calendar.getInstance()
                    current.timeInMillis = timestampSeconds*1000
                    serviceOrderDocs.timestamp = current
                    serviceOrderBufferList.add(serviceOrderDocs)
                    cursor.moveToNext()
                }
                cursor.close()
            }
        }
    }
    fun fetchPending(): ArrayList<ServiceOrderDocs> {
        return ArrayList<ServiceOrderDocs>().also { serviceOrderBufferList ->
            val db = mCacheData?.db
            val cursor = db?.query(SERVICE_ORDER_DOCS_BUFFER_TABLE_NAME,
                SERVICE_ORDER_DOCS_BUFFER_COLUMNS, "num_tries < 5", null,
                null, null, "buffer_id desc")
            cursor?.moveToFirst()
            if (cursor != null) {
                val count: Int = cursor.count
                repeat(count) {
                    val serviceOrderDocs = ServiceOrderDocs()
                    serviceOrderDocs.buffer_id = cursor.getInt(0)
                    serviceOrderDocs.service_order_id = cursor.getString(1)
                    serviceOrderDocs.service_order_number = cursor.getString(2)
                    serviceOrderDocs.title = cursor.getString(3)
                    serviceOrderDocs.imagePath = cursor.getString(4)
                    serviceOrderDocs.url = cursor.getString(4)
                    serviceOrderDocs.thumb_nail_url = cursor.getString(4)
                    serviceOrderDocs.lat = cursor.getDouble(5)
                    serviceOrderDocs.lon = cursor.getDouble(6)
                    serviceOrderDocs.timeUpdated = cursor.getLong(7)
                    serviceOrderBufferList.add(serviceOrderDocs)
                    cursor.moveToNext()
                }
                cursor.close()
            }
        }
    }
    fun fetchPendingCount(): Long {
        var db = mCacheData?.db
        return DatabaseUtils.queryNumEntries(db, SERVICE_ORDER_DOCS_BUFFER_TABLE_NAME, "num_tries < 5")
    }
    fun deleteServiceOrderDocsBuffer(serviceOrderDocs: ServiceOrderDocs) {
        var selection = "delete from service_order_docs_buffer where buffer_id = ${serviceOrderDocs.buffer_id}"
        var statement: SQLiteStatement? = null
        val db = mCacheData?.db
        if (db != null) {
            statement = db.compileStatement(selection)
        }
        if (statement != null) {
            try {
                statement.execute()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                statement.close()
            }
        }
    }
    companion object {
        private const val SERVICE_ORDER_DOCS_BUFFER_TABLE_NAME ="service_order_docs_buffer"
        private val SERVICE_ORDER_DOCS_BUFFER_COLUMNS =
            arrayOf("buffer_id", "service_order_id", "service_order_number", "title", "path", "lat", "lon", "timestamp", "num_tries");
        private const val INSERT_SERVICE_ORDER_DOCS_BUFFER =
            "insert into service_order_docs_buffer(service_order_id, service_order_number, title, path, lat, lon, timestamp)values (?,?,?,?,?,?,?)";
        fun pendingCount(cacheData: CacheData?): Long {
            var storage = ServiceOrderDocsBuffer(cacheData)
            return storage.fetchPendingCount()
        }
    }
}
