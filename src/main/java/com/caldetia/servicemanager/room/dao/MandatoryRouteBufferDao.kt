/*
 * Buffers mandatory routes: one row is found by routeId or by startDate plus status, and all rows
 * can be listed. Deletion needs both routeId and status, so a row with the same routeId but
 * another status stays. fetchPendingCount counts every row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.MandatoryRouteBuffer

@Dao
interface MandatoryRouteBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRoute(mandatoryRouteBuffer: MandatoryRouteBuffer)

    @Query("SELECT COUNT(*) FROM MandatoryRouteBuffer")
    fun fetchPendingCount():Long

    @Query("SELECT * FROM MandatoryRouteBuffer WHERE routeId = :service_route_id")
    fun fetchByRouteId(service_route_id: String): MandatoryRouteBuffer?

    @Query("DELETE FROM MandatoryRouteBuffer WHERE routeId = :service_route_id AND status = :route_type")
    fun deleteByRouteId(service_route_id: String, route_type: String)

    /**
     * Returns null when nothing matches, and a single row when several do.
     */
    @Query("SELECT * FROM MandatoryRouteBuffer WHERE startDate = :route_date AND status = :route_type")
    fun fetchByDateAndStatus(route_date: String, route_type: String): MandatoryRouteBuffer?

    @Query("SELECT * FROM MandatoryRouteBuffer")
    fun fetchAll(): List<MandatoryRouteBuffer>
}
