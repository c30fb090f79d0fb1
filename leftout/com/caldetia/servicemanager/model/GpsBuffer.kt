/*
 * Keeps a local SQLite queue of GPS fixes in the gps_buffer table. insertGps adds a row with its
 * time in seconds, and fetchPending reads back rows whose num_tries is below 5, newest buffer_id
 * first. A caller passes each fetched item to deleteGpsBuffer, which removes its row by buffer_id.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.util.Log

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList
import java.util.Calendar

class GpsBuffer(
    cacheData: CacheData?
){
    private var mCacheData: CacheData? = null
    init {
        mCacheData = cacheData;
    }


    /**
     * Counts every row, including those with num_tries of 5 or more that fetchPending skips, so
     * this count can be larger than the fetched list.
     */
    fun fetchPendingCount() : Long {
        return DatabaseUtils.queryNumEntries(mCacheData?.db,
            GPS_BUFFER_TABLE_NAME
        )
    }

    /**
     * Returns the new row id from executeInsert, or 0 when there is no CacheData or database to
     * compile against.
     */
    fun insertGps(gps: String?, lat: Double, lon: Double, cal: Calendar) : Long{
        val statement = mCacheData?.db?.compileStatement(INSERT_GPS_BUFFER)
        statement?.bindString(1, gps)
        statement?.bindDouble(2, lat)
        statement?.bindDouble(3, lon)
        // Timestamp is stored in seconds
        statement?.bindLong(4, cal.timeInMillis/1000)
        Log.d("", "======================= GPS Insert ")

        println("*************Inserting in GPSBuffer*****************")
        return statement?.use { it.executeInsert() } ?: 0L
    }

    /**
     * Column indexes 0 to 4 follow the order of GPS_BUFFER_COLUMNS, and the timestamp is left in
     * seconds.
     */
    fun fetchPending() : ArrayList<ServiceOrderGPS>{
        val gpsList = ArrayList<ServiceOrderGPS>()
        val c = mCacheData?.db?.query(GPS_BUFFER_TABLE_NAME, GPS_BUFFER_COLUMNS, "num_tries < 5", null, null, null, "buffer_id desc")
        c?.moveToFirst()
        if (c != null) {
            val nCount = c.count
            for (i in 0 until nCount) {
                val gps = ServiceOrderGPS()
                gps.buffer_id = c.getInt(0)
                gps.gps = c.getString(1)
                gps.lat = c.getDouble(2)
                gps.lon = c.getDouble(3)
                gps.timeStamp = c.getLong(4)

                gpsList.add(gps)
                c.moveToNext()
            }
        }
        c?.close()
        return gpsList
    }

    /**
     * The buffer_id must come from a row read by fetchPending, since it is the only key matched
     * here.
     */
    fun deleteGpsBuffer(serviceOrderGPS: ServiceOrderGPS ) {
        val sql = "delete from $GPS_BUFFER_TABLE_NAME where buffer_id = ${serviceOrderGPS.buffer_id}"
        Log.d("", "==========  buffer id ======================= ${serviceOrderGPS.buffer_id}")

        mCacheData?.db?.compileStatement(sql)?.let {
            it.execute()
            it.close()
        }
    }

    companion object {
        private const val GPS_BUFFER_TABLE_NAME = "gps_buffer"
        private const val INSERT_GPS_BUFFER = "insert into $GPS_BUFFER_TABLE_NAME(gps, lat, lon, timestamp)values (?,?,?,?)"
        private val GPS_BUFFER_COLUMNS = arrayOf("buffer_id", "gps", "lat", "lon", "timestamp" ,"num_tries")

        /**
         * Builds a throwaway GpsBuffer just to run the row count.
         */
        fun pendingCount(cacheData: CacheData?) : Long {
            return GpsBuffer(cacheData).fetchPendingCount()
        }

    }
}
