/*
 * Keeps email-later requests for driver logs: rows are saved with replace on conflict, read while
 * isPending = 1, and deleted by emailId.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.DriverLogsEmailLaterBuffer

@Dao
interface DriverLogsEmailLaterBufferDao{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveDriverLogsEmailLaterInBuffer(driverLogsEmailLaterBuffer: DriverLogsEmailLaterBuffer)

    /**
     * Removes every row with that emailId, not just one.
     */
    @Query("DELETE FROM DriverLogsEmailLaterBuffer WHERE emailId = :email")
    fun deleteDriverLogsEmailLaterBuffer(email: String)

    @Query("SELECT * FROM DriverLogsEmailLaterBuffer WHERE isPending = 1")
    fun fetchPendingDriverLogsEmailLater(): List<DriverLogsEmailLaterBuffer>

}
