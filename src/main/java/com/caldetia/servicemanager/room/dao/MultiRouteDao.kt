/*
 * Stores MultiRoute rows through suspend functions only, so every call must come from a coroutine.
 * Routes are read or deleted by routeId or routeDate, fetched across a date range, or matched on
 * routeDate plus status. Insert returns the new rowid, and update returns how many rows it
 * changed, 0 when no row has that primary key.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.MultiRoute

@Dao
interface MultiRouteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMultiRoute(multiRoute: MultiRoute):Long

    @Query("DELETE FROM MultiRoute")
    suspend fun deleteAll()

    @Query("DELETE FROM MultiRoute WHERE routeDate= :date")
    suspend fun deleteByDate(date:String)

    @Query("DELETE FROM MultiRoute WHERE routeId= :routeId")
    suspend fun deleteByRouteId(routeId:String)

    @Query("SELECT * FROM MultiRoute")
    suspend fun fetchRoutes():List<MultiRoute>

    @Query("SELECT * FROM MultiRoute WHERE routeDate= :date")
    suspend fun fetchRoutesByDate(date:String):List<MultiRoute>

    /**
     * Both bounds are inclusive, and results come back in routeDate order.
     */
    @Query("SELECT * FROM MultiRoute WHERE routeDate BETWEEN :startTimestamp AND :endTimestamp ORDER BY routeDate")
    suspend fun fetchAllRoutesBtwDates(startTimestamp:Long,endTimestamp:Long):List<MultiRoute>

    /**
     * If several rows share a routeId, the one with the lowest routeDate is returned.
     */
    @Query("SELECT * FROM MultiRoute WHERE routeId= :routeId ORDER BY routeDate")
    suspend fun fetchRouteByRouteId(routeId: String): MultiRoute?

    @Query("SELECT * FROM MultiRoute WHERE routeDate= :routeDate AND status= :route_status ORDER BY routeDate")
    suspend fun fetchSchedulesRouteByRouteDate(routeDate:String, route_status:String):MultiRoute?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateMultiRoute(multiRoute: MultiRoute):Int

    @Query("SELECT * FROM MultiRoute WHERE routeDate = :timestamp AND status= :route_status ORDER BY routeDate")
    suspend fun fetchSchedulesRouteByRouteBtwDates(timestamp:Long, route_status:String):MultiRoute?

}
