/*
 * Buffers route rows in velocityRouteBuffer_table. A row is read by routeid alone, but deleted by
 * routeid and businessHostURL, optionally narrowed further by routeType.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.VelocityRouteBufferTable

@Dao
interface VelocityRouteBufferTableDao {

    /**
     * This matches on routeid only, so rows for different hosts can match; Room maps just the
     * first one, or returns null when none match.
     */
    @Query("SELECT * from velocityRouteBuffer_table WHERE routeid = :routeId")
    fun getByRouteId(routeId: String):VelocityRouteBufferTable?

    @Insert
    fun insertRoute(velocityRouteBufferTable: VelocityRouteBufferTable)

    @Query("DELETE FROM velocityRouteBuffer_table WHERE routeid=:routeId AND businessHostURL = :businessHostURL")
    fun deleteByRouteId(routeId: String,businessHostURL:String)

    /**
     * Here the status argument is compared against the routeType column, so only rows of that type
     * for the route and host are removed.
     */
    @Query("DELETE FROM velocityRouteBuffer_table WHERE routeid=:routeId AND routeType = :status AND businessHostURL = :businessHostURL")
    fun deleteByRouteIdRouteType(routeId: String,status: String,businessHostURL:String)

    @Query("DELETE FROM velocityRouteBuffer_table")
    fun deleteAll()

    @Query("SELECT * FROM velocityRouteBuffer_table")
    fun fetchAll(): List<VelocityRouteBufferTable>

}
