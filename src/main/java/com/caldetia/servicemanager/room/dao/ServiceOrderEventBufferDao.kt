/*
 * Buffers service order events as ServiceOrderEvent objects in the ServiceOrderEventBuffer table;
 * fetchPending reads up to twenty pending rows in no set order, each is deleted by bufferId, and
 * fetchPendingCount counts every row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderEvent

@Dao
interface ServiceOrderEventBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEventBuffer(serviceOrderEvent: ServiceOrderEvent)

    @Query("SELECT * FROM ServiceOrderEventBuffer where isPending = 1 limit 20")
    fun fetchPending(): List<ServiceOrderEvent>

    @Query("DELETE FROM ServiceOrderEventBuffer WHERE bufferId = :bufferId")
    fun deleteServiceOrderEventBuffer(bufferId: Int)

    @Query("SELECT COUNT(*) FROM ServiceOrderEventBuffer")
    fun fetchPendingCount():Long
}
