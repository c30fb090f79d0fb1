/*
 * Queues instant message rows: up to ten pending rows are read per call, oldest dateTime first,
 * and each is deleted by bufferId. fetchPendingCount counts all rows, pending or not.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.InstantMessageBuffer

@Dao
interface InstantMessageBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInstantMessageBuffer(instantMessageBuffer: InstantMessageBuffer)

    @Query("DELETE FROM InstantMessageBuffer WHERE bufferId = :id")
    fun deleteInstantMessageBuffer(id: Int)

    @Query("SELECT * FROM InstantMessageBuffer WHERE isPending = 1 ORDER BY dateTime LIMIT 10")
    fun fetchPending(): List<InstantMessageBuffer>

    @Query("SELECT COUNT(*) FROM InstantMessageBuffer")
    fun fetchPendingCount():Long
}
