/*
 * Stores and reads rows of the service_order_images table, each linking a service order id to an
 * image path, a title and a creation time. The insert statement is compiled once in init and
 * reused by every insertImages call, so the database must exist when the object is built. Queries
 * and deletes check db on each call instead, and return an empty list or do nothing when it is
 * null. Creation times are written in whole seconds and turned back into Calendar values on read.
 */
package com.caldetia.servicemanager.model

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderImageDb(cacheData: CacheData) {

    private var mCacheData: CacheData = cacheData
    /**
     * Captured once at construction, so later changes to cacheData.db are not seen by this object.
     */
    private val db: SQLiteDatabase? = cacheData.db
    /**
     * Assigned only when db was non-null at construction; otherwise the first insertImages call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var insertServiceOrderImagesStmt: SQLiteStatement


    init {
        if (db != null) {
            insertServiceOrderImagesStmt = db.compileStatement(INSERT_SERVICE_ORDER_IMAGES)
        }

    }

    /**
     * Rebinds all four placeholders on the shared statement, binding SQL NULL explicitly when id,
     * path or title is null. Returns the new row id.
     */
    fun insertImages(id: String?, path: String?, cal: Calendar, title: String?): Long {
        if (id == null) insertServiceOrderImagesStmt.bindNull(1) else insertServiceOrderImagesStmt.bindString(1, id)
        if (path == null) insertServiceOrderImagesStmt.bindNull(2) else insertServiceOrderImagesStmt.bindString(2, path)
        if (title == null) insertServiceOrderImagesStmt.bindNull(3) else insertServiceOrderImagesStmt.bindString(3,title)
        // stored in seconds
        insertServiceOrderImagesStmt.bindLong(4, cal.timeInMillis / 1000)
        return insertServiceOrderImagesStmt.executeInsert()
    }

    /**
     * Returns rows for one order with the highest images_id first. Only the path (as both
     * thumb_nail_url and url), the title and the timestamp are copied; images_id and
     * service_order_id are not.
     */
    fun fetchAll(id: String): ArrayList<ServiceOrderImage> {
        val res = ArrayList<ServiceOrderImage>()
        val c = db?.query(SERVICE_ORDER_IMAGES_TABLE_NAME, SERVICE_ORDER_IMAGES_COLUMNS,
                "service_order_id=?", arrayOf(id), null, null, "images_id desc")
        c?.moveToFirst()

        if (c != null) {
            val size = c.count
            for (i in 0 until size) {
                val image = ServiceOrderImage()
                image.thumb_nail_url = c.getString(2)
                image.url = c.getString(2)
                image.title = c.getString(3)
                val millis = c.getLong(4)
                val timestamp = Calendar.getInstance()
                // Seconds become milliseconds again, so a stored 90 reads back as 90_000 ms;
                // precision lost at insert does not return.
                timestamp.timeInMillis = millis * 1000
                image.timestamp=timestamp
                res.add(image)
                c.moveToNext()
            }
            c.close()
        }
        return res
    }

    /**
     * Removes rows for the order whose image_path equals url. Because fetchAll copies image_path
     * into url, the url of a fetched image identifies its row.
     */
    fun deleteImage(id: String, url: String) {
        val query = "delete from service_order_images where service_order_id=? and image_path=?"
        if (db != null) {
            val statement = db.compileStatement(query)
            if (statement != null) {
                statement.bindString(1, id)
                statement.bindString(2, url)
                statement.execute()
                statement.close()
            }
        }
    }

    /**
     * Removes every image row for the given order id.
     */
    fun deleteServiceOrderImage(id: String) {
        val query = "delete from service_order_images where service_order_id = ?"
        if (db != null) {
            val statement = db.compileStatement(query)
            if (statement != null) {
                statement.bindString(1, id)
                statement.execute()
                statement.close()
            }
        }
    }

    companion object {
        private const val SERVICE_ORDER_IMAGES_TABLE_NAME = "service_order_images"
        /**
         * Public, and the fixed indices 2, 3 and 4 read in fetchAll depend on this order.
         */
        val SERVICE_ORDER_IMAGES_COLUMNS = arrayOf("images_id", "service_order_id", "image_path", "image_title", "image_created_at")
        private const val INSERT_SERVICE_ORDER_IMAGES = "insert into service_order_images(service_order_id,image_path,image_title,image_created_at) values (?,?,?,?)"

    }
}
