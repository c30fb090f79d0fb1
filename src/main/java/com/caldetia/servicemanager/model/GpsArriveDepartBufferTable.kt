/*
 * Buffers arrive and depart GPS events for service orders in the gps_arrive_depart_buffer table.
 * insertRoute takes a model whose coordinates and timestamp are strings, converts them to numbers,
 * and stores them. fetchAll reads every row in ascending id order by column name, giving those
 * values back as strings. Rows are then removed one at a time by id through deleteById or
 * deleteGpsStatusBuffer, or all at once with deleteAll. The db field is read once when the object
 * is built, while insertRoute, fetchPendingCount and deleteGpsStatusBuffer read mCacheData's
 * database again on each call.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList

class GpsArriveDepartBufferTable(cacheData: CacheData) {
    private var mCacheData: CacheData? = null
    private val db: SQLiteDatabase?

    init {
        mCacheData = cacheData
        db = mCacheData?.db
    }

    fun insertRoute(model: GpsArriveDepartModel) {
        val statement  = mCacheData?.db?.compileStatement(INSERT_DATA)


        statement?.bindString(1, model.service_order_id)
        statement?.bindDouble(2, model.lat?.toDouble() ?: 0.0)
        statement?.bindDouble(3, model.lon?.toDouble() ?: 0.0)
        statement?.bindString(4, model.gps_status)
        // The timestamp string is stored unchanged as a Long, with no unit change, and null is
        // stored as 0.
        statement?.bindLong(5, model.timestamp?.toLong() ?: 0L)
        Log.d("", "======================= Gps Arrive depart Inserted ")

        println("*************Inserting *****************")
        statement?.executeInsert()
        statement?.close()

    }

    fun fetchAll() : ArrayList<GpsArriveDepartModel> {
        val routeList = ArrayList<GpsArriveDepartModel>()
        // A null column list selects every column, and the ID column sets the sort order, lowest
        // first.
        val c = db?.query(TABLE_NAME, null, null, null, null, null, ID)
        if (c != null) {
            while (c.moveToNext()) {
                val model = GpsArriveDepartModel()
                // Columns are looked up by name, so their position in the table does not matter
                // here.
                model.id = c.getInt(c.getColumnIndex(ID))
                model.gps_status = c.getString(c.getColumnIndex(GPS_STATUS))
                model.lat = c.getString(c.getColumnIndex(LAT))
                model.lon = c.getString(c.getColumnIndex(LNG))
                model.timestamp = c.getString(c.getColumnIndex(TIMESTAMP))
                model.service_order_id = c.getString(c.getColumnIndex(SERVICE_ORDER_ID))
                routeList.add(model)
            }
            c.close()
        }
        return routeList
    }


    fun deleteAll() {
        db?.delete(TABLE_NAME, null, null)
    }

    fun deleteById(id:String) {
        // The id is a bound argument, and the log shows how many rows were deleted, or null when
        // there is no database.
        Log.d("DELTED Route by date", db?.delete(TABLE_NAME, "$ID = ?", arrayOf(id)).toString() + "rows deleted")
    }


    /**
     * Counts every row in the table, since nothing in it marks a row as sent or failed.
     */
    fun fetchPendingCount() : Long {
        return DatabaseUtils.queryNumEntries(mCacheData?.db,
            TABLE_NAME
        )
    }



    /**
     * Uses the id that fetchAll sets on the model, so only rows that have been read back can be
     * matched.
     */
    fun deleteGpsStatusBuffer(gpsArriveDepartModel:GpsArriveDepartModel) {
        val sql = "delete from $TABLE_NAME where $ID = ${gpsArriveDepartModel.id}"
        mCacheData?.db?.let {
            val statement = it.compileStatement(sql)
            statement.execute()
            statement.close()
        }
    }
    companion object {
        const val TABLE_NAME = "gps_arrive_depart_buffer"
        const val ID = "id"
        const val SERVICE_ORDER_ID = "service_order_id"
        const val LAT = "lat"
        const val LNG = "lng"
        const val GPS_STATUS = "gps_status"
        const val TIMESTAMP = "timestamp"
        private const val INSERT_DATA = "insert into $TABLE_NAME($SERVICE_ORDER_ID,$LAT,$LNG,$GPS_STATUS,$TIMESTAMP)" +
                                         "values (?,?,?,?,?)"

        /**
         * Builds a throwaway table object just to run the row count.
         */
        fun pendingCount(cacheData: CacheData) : Long {
            return GpsArriveDepartBufferTable(cacheData).fetchPendingCount()
        }
    }

}
