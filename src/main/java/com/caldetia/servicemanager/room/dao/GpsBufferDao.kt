/*
 * Buffers GPS points: insertGps returns the new rowid, fetchPending reads up to five rows with
 * isPending = 1 in no set order, and each is removed by bufferId.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.GpsBuffer

@Dao
interface GpsBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGps(gpsBuffer: GpsBuffer): Long

    @Query("SELECT * FROM GpsBuffer WHERE isPending = 1 LIMIT 5")
    fun fetchPending(): List<GpsBuffer>

    @Query("DELETE FROM GpsBuffer WHERE bufferId = :bufferId")
    fun deleteGpsBuffer(bufferId: Int)
}
