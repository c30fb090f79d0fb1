/*
 * Stores load rows in velocityLoad_table. They can be looked up and deleted by a site and business
 * URL pair or by phone, read singly by table id, and listed or cleared in full. Lookups by the
 * pair return a single nullable row, while phone lookups return a list.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.VelocityLoadTable

@Dao
interface VelocityLoadTableDao {

    /**
     * Returns null when no row matches; if several match, only the first one is mapped.
     */
    @Query("SELECT * from velocityLoad_table WHERE site_Id = :routeId AND business_url = :business_url")
    fun getByRouteId(routeId: String,business_url:String):VelocityLoadTable?

    @Insert
    fun insertRoute(velocityLoadTable: VelocityLoadTable)

    @Query("DELETE FROM velocityLoad_table WHERE site_id=:routeId AND business_url = :businessHostURL")
    fun deleteByRouteId(routeId: String,businessHostURL:String)

    /**
     * A null tableId binds as SQL NULL, and id = NULL matches no row, so the result is null.
     */
    @Query("SELECT * from velocityLoad_table WHERE id = :tableId")
    fun getRouteByTableId(tableId: Int?):VelocityLoadTable?

    @Update
    fun updateRoute(velocityLoadTable: VelocityLoadTable)

    @Query("DELETE FROM velocityLoad_table")
    fun deleteAll()

    /**
     * Several rows can share a phone; an empty list means none match.
     */
    @Query("SELECT * FROM velocityLoad_table WHERE phone = :phone")
    fun getByPhone(phone: String): List<VelocityLoadTable>

    @Query("Delete FROM velocityLoad_table WHERE phone = :phone")
    fun deleteByPhone(phone: String)

    @Query("SELECT * FROM velocityLoad_table")
    fun fetchAll(): List<VelocityLoadTable>
}
