/*
 * Holds DVIRPMBuffer rows in the DVIRPBBuffer table, found by formName alone or by formName plus
 * routeId. The route-scoped delete and fetch are suspend functions; their formName-only overloads
 * block the calling thread. Pending rows leave in batches of ten, oldest createdAt first, and rows
 * can also be removed by formTemplateId.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.DVIRPMBuffer

@Dao
interface DVIRPMBufferDao {

    //insert
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDVIRPMBuffer(dvirPMBuffer: DVIRPMBuffer)

    //delete
    @Query("DELETE FROM DVIRPBBuffer WHERE routeId = :route_id AND formName = :form_type")
    suspend fun deleteDVIRPMBuffer(form_type: String, route_id: String)

    @Query("DELETE FROM DVIRPBBuffer WHERE formName = :form_type")
    fun deleteDVIRPMBuffer(form_type: String)

    @Query("DELETE FROM DVIRPBBuffer WHERE formTemplateId = :form_template_id")
    fun deleteDVIRPMBufferByTemplateId(form_template_id: String)

    //update
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDVIRPMBuffer(dvirPMBuffer: DVIRPMBuffer)

    @Query("SELECT COUNT(*) FROM DVIRPBBuffer")
    fun fetchPendingCount():Long

    //fetch
    @Query("SELECT * FROM DVIRPBBuffer WHERE isPending = 1 ORDER BY createdAt LIMIT 10")
    fun fetchPending(): List<DVIRPMBuffer>

    /**
     * Returns null when no row matches; the form type comes before the route id in the argument
     * list.
     */
    @Query("SELECT * FROM DVIRPBBuffer WHERE routeId = :route_id AND formName = :form_type")
    suspend fun fetchDVIRPMForm(form_type: String, route_id: String): DVIRPMBuffer?

    @Query("SELECT * FROM DVIRPBBuffer WHERE formName = :form_type")
    fun fetchDVIRPMForm(form_type: String): DVIRPMBuffer?
}
