/*
 * Buffers service order forms as ServiceOrderForm objects in the ServiceOrderFormBuffer table: up
 * to five pending rows are read per call, each is deleted by its id, and fetchPendingCount counts
 * every row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderForm

@Dao
interface ServiceOrderFormBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFormBuffer(serviceOrderForm: ServiceOrderForm)

    @Query("SELECT * FROM ServiceOrderFormBuffer where isPending = 1 limit 5")
    fun fetchPending(): List<ServiceOrderForm>

    /**
     * form_id is matched against the id column.
     */
    @Query("DELETE FROM ServiceOrderFormBuffer WHERE id = :form_id")
    fun deleteServiceOrderFormBuffer(form_id: Int)

    @Query("SELECT COUNT(*) FROM ServiceOrderFormBuffer")
    fun fetchPendingCount():Long
}
