/*
 * Buffers service order notes, each with a location, a time and two extra ids, in the
 * service_order_notes_buffer table of the CacheData database, and reads them back as
 * ServiceOrderNote objects. Every method reaches the database through mCacheData. When it or its
 * db is null, insertNotes returns 0, the two fetch methods return empty lists and the delete does
 * nothing. Times are written as whole seconds and read back as millisecond Calendar values.
 * fetchPending and fetchPendingCount select the same rows, those with num_tries below 5, and
 * deleteServiceOrderNotesBuffer removes one row by the buffer_id that the fetches fill in.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceOrderNotesBuffer  {

    private var mCacheData: CacheData?=null
    constructor(cacheData: CacheData?){
        mCacheData = cacheData
    }

    /**
     * Compiles a new statement on every call and closes it after the insert. It returns the row ID
     * from executeInsert, or 0 when there is no database to compile against.
     */
    fun insertNotes(service_order_id: String?, message: String?, lat: Double,lon: Double, cal: Calendar,load_table_id : String?,dtdl_order_id :String?): Long {
        val insertStmt: SQLiteStatement? = mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_NOTES_BUFFER)

        insertStmt?.bindString(1, service_order_id)
        insertStmt?.bindString(2, message)
        insertStmt?.bindDouble(3, lat)
        insertStmt?.bindDouble(4, lon)

        // Stored in whole seconds, so a Calendar at 1234567 ms is bound as 1234 and the 567 ms are
        // lost.
        insertStmt?.bindLong(5, cal.timeInMillis / 1000)
        insertStmt?.bindString(6, load_table_id)
        insertStmt?.bindString(7, dtdl_order_id)
        val result = insertStmt?.executeInsert()
        insertStmt?.close()
        return result ?: 0
    }

    /**
     * Returns the buffered notes of one service order, highest buffer_id first. With no matching
     * rows the cursor count is 0, the loop is skipped and the list comes back empty.
     */
    fun fetchForServiceOrder(service_order_id: String): ArrayList<ServiceOrderNote> {
        val list = ArrayList<ServiceOrderNote>()
        var cursor: Cursor? = null
        cursor = mCacheData?.db?.query(
                SERVICE_ORDER_NOTES_BUFFER_TABLE_NAME,
                SERVICE_ORDER_NOTES_BUFFER_COLUMNS,
                "service_order_id = ?",
                arrayOf(service_order_id), null, null,
                "buffer_id desc"
        )
        cursor?.moveToFirst()

        if (null != cursor) {
            val cnt = cursor.count

            for (i in 0 until cnt) {
                val notes = ServiceOrderNote()
                // The indexes follow the order of SERVICE_ORDER_NOTES_BUFFER_COLUMNS. Index 6,
                // num_tries, is not copied into the note.
                notes.buffer_id = cursor.getInt(0)
                notes.service_order_id = cursor.getString(1)
                notes.message = cursor.getString(2)
                notes.lat = cursor.getDouble(3)
                notes.lon = cursor.getDouble(4)
                val temp = cursor.getLong(5)
                val cal = Calendar.getInstance()
                // Seconds are scaled back to milliseconds, so a stored 1234 becomes 1234000 ms.
                cal.timeInMillis = temp * 1000
                notes.timestamp = cal
                notes.load_table_id = cursor.getString(7)
                notes.dtdl_order_id = cursor.getString(8)
                list.add(notes)
                cursor.moveToNext()
            }

            cursor.close()
        }

        return list
    }

    fun fetchPendingCount(): Long {
        // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
        return DatabaseUtils.queryNumEntries(mCacheData?.db, SERVICE_ORDER_NOTES_BUFFER_TABLE_NAME, "num_tries < 5")
    }

    /**
     * Uses the same row mapping as fetchForServiceOrder, but covers every service order and keeps
     * only rows whose num_tries is below 5, highest buffer_id first.
     */
    fun fetchPending(): ArrayList<ServiceOrderNote> {
        val list = ArrayList<ServiceOrderNote>()
        var cursor: Cursor? = null
        cursor = mCacheData?.db?.query(
                SERVICE_ORDER_NOTES_BUFFER_TABLE_NAME,
                SERVICE_ORDER_NOTES_BUFFER_COLUMNS,
                "num_tries < 5",
                null, null, null,
                "buffer_id desc"
        )
        cursor?.moveToFirst()

        if (null != cursor) {
            val cnt = cursor.count
            for (i in 0 until cnt) {
                val notes = ServiceOrderNote()
                notes.buffer_id = cursor.getInt(0)
                notes.service_order_id = cursor.getString(1)
                notes.message = cursor.getString(2)
                notes.lat = cursor.getDouble(3)
                notes.lon = cursor.getDouble(4)
                val temp = cursor.getLong(5)
                val cal = Calendar.getInstance()
                cal.timeInMillis = temp * 1000
                notes.timestamp = cal
                notes.load_table_id = cursor.getString(7)
                notes.dtdl_order_id = cursor.getString(8)
                list.add(notes)
                cursor.moveToNext()
            }

            cursor.close()
        }

        return list
    }

    fun deleteServiceOrderNotesBuffer(serviceOrderNote: ServiceOrderNote) {
        // buffer_id is an Int, so it is appended to the SQL text as a number. The note must carry
        // the buffer_id set by one of the fetches for the delete to hit its row.
        val deleteTrips = "delete from service_order_notes_buffer where buffer_id = " + serviceOrderNote.buffer_id
        val stat = mCacheData?.db?.compileStatement(deleteTrips)
        if(stat!=null) {
            stat.execute()
            stat.close()
        }
    }

    companion object {

        private const val SERVICE_ORDER_NOTES_BUFFER_TABLE_NAME = "service_order_notes_buffer"

        /**
         * The order matters because both fetch methods read columns by their position in this
         * array.
         */
        private val SERVICE_ORDER_NOTES_BUFFER_COLUMNS = arrayOf("buffer_id", "service_order_id", "message", "lat", "lon", "timestamp", "num_tries","load_table_id","dtdl_order_id")

        /**
         * Builds a short-lived buffer only to run the count.
         */
        fun pendingCount(cacheData: CacheData?): Long {
            return ServiceOrderNotesBuffer(cacheData).fetchPendingCount()
        }
        /**
         * buffer_id and num_tries are not supplied, so the table definition sets their values.
         */
        private const val INSERT_SERVICE_ORDER_NOTES_BUFFER = "insert into service_order_notes_buffer(service_order_id, message, lat, lon, timestamp,load_table_id,dtdl_order_id)values (?,?,?,?,?,?,?)"

    }
}
