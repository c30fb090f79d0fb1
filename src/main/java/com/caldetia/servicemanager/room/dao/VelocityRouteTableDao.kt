/*
 * Stores route rows in velocityRoute_table. Rows are read by site id or by from_number, deleted by
 * site id together with businessHostURL, and listed or cleared in full.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.VelocityRouteTable

@Dao
interface VelocityRouteTableDao {

    /**
     * This matches on site_Id only, returning the first matching row or null.
     */
    @Query("SELECT * from velocityRoute_table WHERE site_Id = :routeId")
    fun getByRouteId(routeId: String):VelocityRouteTable?

    @Insert
    fun insertRoute(velocityRouteTable: VelocityRouteTable)

    @Query("DELETE FROM velocityRoute_table WHERE site_id=:routeId AND businessHostURL = :businessHostURL")
    fun deleteByRouteId(routeId: String,businessHostURL:String)

    @Query("DELETE FROM velocityRoute_table")
    fun deleteAll()

    /**
     * The phone argument is compared against from_number; an empty list means no match.
     */
    @Query("SELECT * FROM velocityRoute_table WHERE from_number = :phone")
    fun getByPhone(phone: String): List<VelocityRouteTable>

    @Query("SELECT * FROM velocityRoute_table")
    fun fetchAll(): List<VelocityRouteTable>

}
