/*
 * Reads and writes service route rows in serviceRoute_table. Routes can be looked up by routeDate
 * or by id, checked for existence by routeid, and deleted one at a time or all together.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.ServiceRouteDb

@Dao
interface ServiceRouteDbDao {
    /**
     * Returns null when no row has that routeDate; if several match, only the first row is mapped.
     */
    @Query("SELECT * FROM serviceRoute_table WHERE routeDate = :date")
    fun fetchServiceRoute(date:String): ServiceRouteDb?

    @Query("select exists(select * from serviceRoute_table where routeid =:routeId)")
    fun check(routeId: String?): Boolean

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM serviceRoute_table WHERE id = :routeId")
    fun fetchServiceRouteBasedOnRouteId(routeId:String):ServiceRouteDb?

    @Query("delete from serviceRoute_table")
    fun deleteServiceRoute()

    /**
     * This overload removes only the row with this id, unlike the no-argument version above, which
     * clears the table.
     */
    @Query("delete from serviceRoute_table where id=:routeId")
    fun deleteServiceRoute(routeId:String)

    @Update
    fun updateServiceRoute(serviceRouteDb:ServiceRouteDb)

    @Insert
    fun insert(serviceRouteDb:ServiceRouteDb)


}
