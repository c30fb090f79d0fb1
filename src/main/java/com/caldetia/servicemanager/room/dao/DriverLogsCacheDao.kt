/*
 * Caches one logs string per date string: insertDriverLogsCache replaces any row with the same
 * key, and fetchDriverLogCache returns null when the date has no row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.DriverLogsCache

@Dao
interface DriverLogsCacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDriverLogsCache(driverLogsCache: DriverLogsCache)

    /**
     * Changes only an existing row; for a date with no row nothing is written.
     */
    @Query("UPDATE DriverLogsCache SET logs = :logs WHERE date = :date")
    fun updateDriverLogsCache(logs: String, date: String)

    @Query("DELETE FROM DriverLogsCache WHERE date = :date")
    fun deleteDriverLogs(date: String)

    @Query("SELECT * FROM DriverLogsCache WHERE date = :date")
    fun fetchDriverLogCache(date: String): DriverLogsCache?
}
