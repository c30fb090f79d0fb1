/*
 * Stores a status per pair of site_id and businessHostURL in velocityBusinessFlags_table. Reads
 * and targeted deletes both take that pair, and deleteAll clears every pair.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.VelocityBusinessFlags

@Dao
interface VelocityBusinessFlagsDao {

    @Insert
    fun insertRoute(velocityBusinessFlags: VelocityBusinessFlags)

    @Query("DELETE FROM velocityBusinessFlags_table WHERE site_id=:routeId AND businessHostURL = :businessHostURL")
    fun deleteByRouteId(routeId: String,businessHostURL:String)

    @Update
    fun updateRoute(velocityBusinessFlags: VelocityBusinessFlags)

    @Query("DELETE FROM velocityBusinessFlags_table")
    fun deleteAll()

    /**
     * Selects only the status column and returns null when no row matches the site and host pair.
     */
    @Query("SELECT status FROM velocityBusinessFlags_table WHERE site_id=:routeId AND businessHostURL = :businessHostURL")
    fun getByRouteId(routeId: String,businessHostURL:String):String?

}
