/*
 * Buffers driver log events: rows are inserted, edited in place, read back while isPending = 1,
 * and removed by dateTime. Edits find a row by logEventId, but fetching and deleting a single row
 * go by dateTime.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.DriverLogsBuffer

@Dao
interface DriverLogsBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDriverLogsBuffer(driverLogsBuffer: DriverLogsBuffer)

    /**
     * Counts rows still pending upload.
     */
    @Query("SELECT COUNT(*) FROM DriverLogsBuffer WHERE isPending=1")
    fun fetchPendingCount(): Long

    @Query("SELECT * FROM DriverLogsBuffer WHERE isPending=1")
    fun fetchPendingDriverLogs(): List<DriverLogsBuffer>

    /**
     * The edit overwrites dateTime with the new timestamp and sets isPending back to 1, so
     * afterwards fetchDriverLog and deleteItem find the row only by that new timestamp, and
     * fetchPendingDriverLogs returns it again.
     */
    @Query(
        "UPDATE DriverLogsBuffer SET " +
                "previousStatus = :status, latitude = :lat, longitude = :lng, dateTime = :timestamp, isPending = 1, code = :edit_type " +
                "WHERE logEventId is :log_event_id"
    )
    fun updateDriverLogsBuffer(
        log_event_id: String,
        status: String,
        lat: Double,
        lng: Double,
        timestamp: Long,
        edit_type: String
    )

    @Query("DELETE FROM DriverLogsBuffer WHERE dateTime = :timestamp")
    fun deleteItem(timestamp: Long)

    @Query("SELECT * FROM DriverLogsBuffer WHERE dateTime = :timestamp")
    fun fetchDriverLog(timestamp: Long): DriverLogsBuffer?
}
