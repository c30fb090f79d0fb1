/*
 * Buffers route events: up to twenty pending rows are read per call, oldest createdAt first, and
 * each is deleted by bufferId. fetchPendingCount counts all rows, pending or not.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.RouteEventBuffer

@Dao
interface RouteEventBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRouteEvent(routeEventBuffer: RouteEventBuffer)

    @Query(
        "SELECT * FROM RouteEventBuffer " +
                "WHERE isPending = 1 order by createdAt LIMIT 20"
    )
    fun fetchPending(): List<RouteEventBuffer>

    @Query("DELETE FROM RouteEventBuffer WHERE bufferId = :buffer_id")
    fun deleteRouteEventBuffer(buffer_id: Int)

    @Query("SELECT COUNT(*) FROM RouteEventBuffer")
    fun fetchPendingCount():Long
}
