/*
 * Stores mandatory routes keyed by routeId, with replace-on-conflict insert, lookup and delete by
 * routeId, a full listing and a full clear.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.MandatoryRoute

@Dao
interface MandatoryRouteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRoute(mandatoryRoute: MandatoryRoute)

    /**
     * Returns null when no row has that routeId.
     */
    @Query("SELECT * FROM MandatoryRoute WHERE routeId = :service_route_id")
    fun fetchByRouteId(service_route_id: String): MandatoryRoute?

    @Query("DELETE FROM MandatoryRoute WHERE routeId = :service_route_id")
    fun deleteByRouteId(service_route_id: String?)

    @Query("DELETE FROM MandatoryRoute")
    fun deleteAll()

    @Query("SELECT * FROM MandatoryRoute")
    fun fetchAll(): List<MandatoryRoute>
}
