/*
 * Keeps a local SQLite buffer of service order images with their location, time and upload
 * metadata, using the database held by the given CacheData. The two insert methods add rows and
 * differ only in the edit marker they store. The fetch methods read rows back into
 * ServiceOrderImage objects, and rows are removed one at a time by buffer id. Every method goes
 * through mCacheData?.db, so with no CacheData or no database, inserts and updates return 0,
 * fetches return empty lists and deletes do nothing. The column array in the companion fixes the
 * cursor indices that every fetch method reads.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils

import com.caldetia.servicemanager.CacheData

class ServiceOrderImageBuffer(private var mCacheData: CacheData?) {

    /**
     * Compiles the shared insert statement and binds the fourteen placeholders in the column order
     * of INSERT_SERVICE_ORDER_IMAGE_BUFFER. Position 10 (edit) gets an empty string, which
     * separates these rows from those written by insertEditImage. Returns the new row id from
     * executeInsert, or 0 when there is no database; use closes the statement once it has run.
     */
    fun insertImage(service_order_id: String?, service_order_number: String?, title: String?, path: String?, lat: Double, lon: Double, cal: Long, contentType: String?, load_table_id: String?, dtdl_order_id: String?, code: String?, host_url: String?, attachment_id: String?): Long {
        val statement = mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_IMAGE_BUFFER)
        statement?.bindString(1, service_order_id)
        statement?.bindString(2, service_order_number)
        statement?.bindString(3, title)
        statement?.bindString(4, path)
        statement?.bindDouble(5, lat)
        statement?.bindDouble(6, lon)
        statement?.bindLong(7, cal)
        statement?.bindString(8, contentType)
        statement?.bindString(9, load_table_id)
        statement?.bindString(10, "")
        statement?.bindString(11, dtdl_order_id)
        statement?.bindString(12, code)
        statement?.bindString(13, host_url)
        statement?.bindString(14, attachment_id)

        return statement?.use { it.executeInsert() } ?: 0
    }

    /**
     * Binds the same values as insertImage, except that edit is stored as "edit"; the fetch
     * methods expose it through image.edit.
     */
    fun insertEditImage(service_order_id: String?, service_order_number: String?, title: String?, path: String?, lat: Double, lon: Double, cal: Long, contentType: String?, load_table_id: String?, dtdl_order_id: String?, code: String?, host_url: String?, attachment_id: String?): Long {
        val statement = mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_IMAGE_BUFFER)
        statement?.bindString(1, service_order_id)
        statement?.bindString(2, service_order_number)
        statement?.bindString(3, title)
        statement?.bindString(4, path)
        statement?.bindDouble(5, lat)
        statement?.bindDouble(6, lon)
        statement?.bindLong(7, cal)
        statement?.bindString(8, contentType)
        statement?.bindString(9, load_table_id)
        statement?.bindString(10, "edit")
        statement?.bindString(11, dtdl_order_id)
        statement?.bindString(12, code)
        statement?.bindString(13, host_url)
        statement?.bindString(14, attachment_id)

        return statement?.use { it.executeInsert() } ?: 0
    }

    /**
     * Rows are found by their timestamp column, and the same timestamp is written back, so matched
     * rows keep their time and only path and edit change. With timestamp 1000, every row whose
     * timestamp is 1000 gets the new path and edit. Returns the number of rows changed, or 0
     * without a database.
     */
    fun updateEditImage(path: String?, timestamp: Long, edit: String?): Long {
        val statement = mCacheData?.db?.compileStatement(UPDATE_PREFERENCES_TABLE)
        statement?.bindString(1, path)
        statement?.bindLong(2, timestamp)
        statement?.bindString(3, edit)
        statement?.bindLong(4, timestamp)
        return statement?.use { it.executeUpdateDelete().toLong() } ?: 0

    }

    /**
     * Reads every buffered row for one service order number, highest buffer_id first.
     */
    fun fetchForServiceNumber(service_order_number: String): ArrayList<ServiceOrderImage> {
        val res = ArrayList<ServiceOrderImage>()
        val c = mCacheData?.db?.query(SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME, SERVICE_ORDER_IMAGE_BUFFER_COLUMNS, "service_order_number = ?", arrayOf(service_order_number),
                null, null, "buffer_id desc")
        c?.moveToFirst()
        if (c != null) {
            val size = c.count

            // Walks exactly count rows from the first one, so an empty result gives an empty list
            // without reading any column.
            for (i in 0 until size) {
                val image = ServiceOrderImage()
                image.buffer_id = c.getInt(0)
                image.service_order_id = c.getString(1)
                image.service_order_number = c.getString(2)
                image.title = c.getString(3)
                // The stored path fills imagePath, url and thumb_nail_url alike, so all three
                // fields carry the same value.
                image.imagePath = c.getString(4)
                image.url = c.getString(4)
                image.thumb_nail_url = c.getString(4)
                image.lat = c.getDouble(5)
                image.lon = c.getDouble(6)
                image.timeUpdated = c.getLong(7)
                image.contentType = c.getString(8)

                // Index 9 (num_tries) is skipped, so the retry count is never copied onto the
                // image; the indices after it still line up with
                // SERVICE_ORDER_IMAGE_BUFFER_COLUMNS.
                image.load_table_id = c.getString(10)
                image.edit = c.getString(11)

                image.dtdl_order_id = c.getString(12)
                image.code = c.getString(13)
                image.host_url = c.getString(14)
                image.attachment_id = c.getString(15)

                res.add(image)
                c.moveToNext()
            }
            c.close()
        }

        return res
    }

    /**
     * Uses the same row mapping and order as fetchForServiceNumber, but filters by
     * service_order_id.
     */
    fun fetchForServiceOrderId(service_order_id: String): ArrayList<ServiceOrderImage> {
        val res = ArrayList<ServiceOrderImage>()
        val c = mCacheData?.db?.query(SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME, SERVICE_ORDER_IMAGE_BUFFER_COLUMNS, "service_order_id = ?", arrayOf(service_order_id),
                null, null, "buffer_id desc")
        c?.moveToFirst()
        if (c != null) {
            val size = c.count

            for (i in 0 until size) {
                val image = ServiceOrderImage()
                image.buffer_id = c.getInt(0)
                image.service_order_id = c.getString(1)
                image.service_order_number = c.getString(2)
                image.title = c.getString(3)
                image.imagePath = c.getString(4)
                image.url = c.getString(4)
                image.thumb_nail_url = c.getString(4)
                image.lat = c.getDouble(5)
                image.lon = c.getDouble(6)
                image.timeUpdated = c.getLong(7)
                image.contentType = c.getString(8)

                image.load_table_id = c.getString(10)
                image.edit = c.getString(11)

                image.dtdl_order_id = c.getString(12)
                image.code = c.getString(13)
                image.host_url = c.getString(14)
                image.attachment_id = c.getString(15)

                res.add(image)
                c.moveToNext()
            }
            c.close()
        }

        return res
    }


    /**
     * Returns every buffered row whose num_tries is below 5, meaning 0 through 4, newest first.
     * Rows at 5 or more stay in the table but are left out.
     */
    fun fetchPending(): ArrayList<ServiceOrderImage> {
        val res = ArrayList<ServiceOrderImage>()
        val c = mCacheData?.db?.query(SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME, SERVICE_ORDER_IMAGE_BUFFER_COLUMNS, "num_tries < 5", null,
                null, null, "buffer_id desc")
        c?.moveToFirst()
        if (c != null) {
            val size = c.count

            for (i in 0 until size) {
                val image = ServiceOrderImage()
                image.buffer_id = c.getInt(0)
                image.service_order_id = c.getString(1)
                image.service_order_number = c.getString(2)
                image.title = c.getString(3)
                image.imagePath = c.getString(4)
                image.url = c.getString(4)
                image.thumb_nail_url = c.getString(4)
                image.lat = c.getDouble(5)
                image.lon = c.getDouble(6)
                image.timeUpdated = c.getLong(7)
                image.contentType = c.getString(8)

                image.load_table_id = c.getString(10)
                image.edit = c.getString(11)

                image.dtdl_order_id = c.getString(12)
                image.code = c.getString(13)
                image.host_url = c.getString(14)
                image.attachment_id = c.getString(15)

                res.add(image)
                c.moveToNext()
            }
            c.close()
        }

        return res
    }

    /**
     * Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
     */
    fun fetchPendingCount(): Long {
        // Without a database the count is 0.
        val db = mCacheData?.db ?: return 0
        return DatabaseUtils.queryNumEntries(db, SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME, "num_tries < 5")
    }


    /**
     * Deletes the one row whose buffer_id matches, with the Int id appended to the SQL text. Any
     * exception from execute is printed and swallowed, and finally closes the statement on both
     * paths.
     */
    fun deleteServiceOrderImageBuffer(serviceOrderImage: ServiceOrderImage) {
        val query = "delete from service_order_image_buffer where buffer_id = " + serviceOrderImage.buffer_id
        val statement = mCacheData?.db?.compileStatement(query)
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
        private const val SERVICE_ORDER_IMAGE_BUFFER_TABLE_NAME = "service_order_image_buffer"
        /**
         * This order defines the cursor indices used by the fetch methods, from 0 for buffer_id to
         * 15 for attachment_id. Inserting or reordering a name shifts every index after it.
         */
        private val SERVICE_ORDER_IMAGE_BUFFER_COLUMNS = arrayOf(
                "buffer_id", "service_order_id", "service_order_number", "title", "path", "lat", "lon", "timestamp", "contenttype", "num_tries", "load_table_id", "edit", "dtdl_order_id", "code", "host_url", "attachment_id")

        /**
         * Names fourteen columns that match bind positions 1 to 14 in both insert methods;
         * buffer_id and num_tries are not set by this statement.
         */
        private const val INSERT_SERVICE_ORDER_IMAGE_BUFFER = "insert into service_order_image_buffer(service_order_id, service_order_number, title, path, lat, lon, timestamp,contenttype,load_table_id,edit,dtdl_order_id,code,host_url,attachment_id)" + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * Despite its name, this targets service_order_image_buffer. The four placeholders are the
         * path, the new timestamp, the edit marker and the timestamp to match.
         */
        private const val UPDATE_PREFERENCES_TABLE = "update service_order_image_buffer set path = ? ,timestamp = ?,edit = ? where timestamp = ?"

        /**
         * Builds a throwaway instance only to run fetchPendingCount, so a caller needs nothing but
         * a CacheData to get the count.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            return ServiceOrderImageBuffer(cacheData).fetchPendingCount()
        }
    }
}
