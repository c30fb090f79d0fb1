/*
 * Buffers GPS arrive and depart records with no pending flag in any query: fetchAll returns every
 * row, deleteGpsStatusBuffer removes one by bufferId, and pendingCount therefore counts every
 * stored row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.GpsArriveDepartBuffer

@Dao
interface GpsArriveDepartBufferDao{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGpsArriveDepart(gpsArriveDepartBuffer: GpsArriveDepartBuffer)

    @Query("SELECT * FROM GpsArriveDepartBuffer")
    fun fetchAll(): List<GpsArriveDepartBuffer>

    @Query("DELETE FROM GpsArriveDepartBuffer WHERE bufferId = :id")
    fun deleteGpsStatusBuffer(id: Int)

    @Query("SELECT COUNT(*) FROM GpsArriveDepartBuffer")
    fun pendingCount():Long
}
