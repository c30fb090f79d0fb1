/*
 * Holds DVIRAMBuffer rows, found by formName alone or by formName plus routeId. The route-scoped
 * delete and fetch are suspend functions, while their formName-only overloads block the calling
 * thread. Pending rows leave in batches of ten, oldest createdAt first, and rows can also be
 * dropped by formTemplateId.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.DVIRAMBuffer

@Dao
interface DVIRAMBufferDao {

    //insert
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDVIRAMBuffer(dvirAMBuffer: DVIRAMBuffer)

    //delete
    @Query("DELETE FROM DVIRAMBuffer WHERE routeId = :route_id AND formName = :form_type")
    suspend fun deleteDVIRAMBuffer(form_type: String, route_id: String)

    @Query("DELETE FROM DVIRAMBuffer WHERE formName = :form_type")
    fun deleteDVIRAMBuffer(form_type: String)

    @Query("DELETE FROM DVIRAMBuffer WHERE formTemplateId = :form_template_id")
    fun deleteDVIRAMBufferByTemplateId(form_template_id: String)

    //update
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDVIRAMBuffer(dvirAMBuffer: DVIRAMBuffer)

    @Query("SELECT COUNT(*) FROM DVIRAMBuffer")
    fun fetchPendingCount():Long

    //fetch
    @Query("SELECT * FROM DVIRAMBuffer WHERE isPending = 1 ORDER BY createdAt LIMIT 10")
    fun fetchPending(): List<DVIRAMBuffer>

    /**
     * Returns null when no row matches; the form type comes before the route id in the argument
     * list.
     */
    @Query("SELECT * FROM DVIRAMBuffer WHERE routeId = :route_id AND formName = :form_type")
    suspend fun fetchDVIRAMForm(form_type: String, route_id: String): DVIRAMBuffer?

    @Query("SELECT * FROM DVIRAMBuffer WHERE formName = :form_type")
    fun fetchDVIRAMForm(form_type: String): DVIRAMBuffer?
}
