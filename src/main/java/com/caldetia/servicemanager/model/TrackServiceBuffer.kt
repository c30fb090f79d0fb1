/*
 * Keeps a local SQLite queue of location fixes (position, accuracy, motion, time and text tags)
 * until they are handled elsewhere. insertTrackService adds a row unless the logout flag is set.
 * fetchPending and fetchPendingCount see only rows whose num_tries is below 5.
 * deleteTrackServiceBuffer removes one row by buffer_id once it is no longer needed. Every method
 * goes through the nullable cacheData database: when it is null, inserts and deletes do nothing
 * and fetchPending gives an empty list. Timestamps go in as whole seconds and come back as
 * Calendars.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import java.util.Calendar

class TrackServiceBuffer(private var cacheData: CacheData?) {


    /**
     * Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
     */
    fun fetchPendingCount(): Long {
        return DatabaseUtils.queryNumEntries(cacheData?.db,TRACK_SERVICE_BUFFER_TABLE_NAME, "num_tries < 5")
    }

    /**
     * Binds the eleven values in the same order as the column list of INSERT_TRACK_SERVICE_BUFFER,
     * and binds any absent text tag as SQL NULL. Returns the new row id, or 0 when nothing is
     * written.
     */
    fun insertTrackService(lat: Double, lon: Double, accuracy: Double, altitude: Double, speed: Double, bearing: Double, cal: Calendar, type: String?, stale: String?, gps_status: String?, load_table_id: String?): Long {

        val statement = cacheData?.db?.compileStatement(INSERT_TRACK_SERVICE_BUFFER)
        Log.d("", "============= Inserting track service ======== ")
        statement?.bindDouble(1, lat)
        statement?.bindDouble(2, lon)
        statement?.bindDouble(3, accuracy)
        statement?.bindDouble(4, altitude)
        statement?.bindDouble(5, speed)
        statement?.bindDouble(6, bearing)
        // timestamp is stored in seconds
        statement?.bindLong(7, cal.timeInMillis / 1000)
        if (type != null) statement?.bindString(8, type) else statement?.bindNull(8)
        if (stale != null) statement?.bindString(9, stale) else statement?.bindNull(9)
        if (gps_status != null) statement?.bindString(10, gps_status) else statement?.bindNull(10)
        if (load_table_id != null) statement?.bindString(11, load_table_id) else statement?.bindNull(11)

        // While Utils.expiredLogout is set, the statement is compiled and bound but never
        // executed, so no row is added and 0 is returned.
        if (!Utils.expiredLogout) {
            // executeInsert gives the new rowid, or -1 if the insert fails; a null database falls
            // back to 0.
            val id = statement?.executeInsert() ?: 0L
            statement?.close()
            return id
        }
        statement?.close()
        return 0


    }

    /**
     * Builds one ServiceOrderTrackService per row with fewer than 5 tries, ordered from the newest
     * timestamp down.
     */
    fun fetchPending(): ArrayList<ServiceOrderTrackService> {
        val list = ArrayList<ServiceOrderTrackService>()
        val c = cacheData?.db?.query(TRACK_SERVICE_BUFFER_TABLE_NAME,
            TRACK_SERVICE_BUFFER_COLUMNS,
            "num_tries < 5",
            null,
            null,
            null,
            "timestamp desc")


        c?.moveToFirst()

        val count = c?.count ?: 0
        // Cursor positions are read by index in TRACK_SERVICE_BUFFER_COLUMNS order. Index 8,
        // num_tries, is skipped, so the text fields start at index 9.
        for (i in 0 until count) {
            val soTs = ServiceOrderTrackService()
            soTs.buffer_id = c?.getInt(0) ?: 0
            soTs.lat = c?.getDouble(1) ?: 0.toDouble()
            soTs.lon = c?.getDouble(2) ?: 0.toDouble()
            soTs.accuracy = c?.getDouble(3) ?: 0.toDouble()
            soTs.altitude = c?.getDouble(4) ?: 0.toDouble()
            soTs.speed = c?.getDouble(5) ?: 0.toDouble()
            soTs.bearing = c?.getDouble(6) ?: 0.toDouble()
            val ts = c?.getLong(7) ?: 0
            val cal = Calendar.getInstance()
            // Converts seconds back to milliseconds, matching the division in insertTrackService.
            cal.timeInMillis = ts*1000
            soTs.timestamp = cal
            soTs.type = c?.getString(9)
            soTs.stale = c?.getString(10)
            soTs.gps_status = c?.getString(11)
            soTs.load_table_id = c?.getString(12)

            list.add(soTs)
            c?.moveToNext()
        }
        c?.close()

        return list

    }

    fun deleteTrackServiceBuffer(serviceOrderTrackService: ServiceOrderTrackService) {
        Log.d("", "============= Deleting track service ======== ${serviceOrderTrackService.buffer_id}")
        // buffer_id is an Int placed straight into the SQL text, so only the row with that id is
        // removed.
        val deleteSQL = "delete from $TRACK_SERVICE_BUFFER_TABLE_NAME where buffer_id = ${serviceOrderTrackService.buffer_id}"
        val statement = cacheData?.db?.compileStatement(deleteSQL)
        statement?.execute()
        statement?.close()
    }


    companion object {

        private const val TRACK_SERVICE_BUFFER_TABLE_NAME = "track_service_buffer_v2"
        private val TRACK_SERVICE_BUFFER_COLUMNS = arrayOf("buffer_id", "lat", "lon", "accuracy", "altitude", "speed", "bearing", "timestamp", "num_tries", "type", "stale", "gps_status", "load_table_id")
        private const val INSERT_TRACK_SERVICE_BUFFER = "insert into $TRACK_SERVICE_BUFFER_TABLE_NAME(lat, lon, accuracy, altitude, speed, bearing, timestamp, type, stale, gps_status,load_table_id)values (?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * Builds a throwaway instance only to count the pending rows.
         */
        fun pendingCount(cacheData: CacheData?) = TrackServiceBuffer(cacheData).fetchPendingCount()

    }

}
