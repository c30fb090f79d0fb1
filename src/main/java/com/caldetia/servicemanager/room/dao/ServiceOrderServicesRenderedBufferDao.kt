/*
 * Keeps rendered-service rows in serviecOrderServiceBuffer_table, each addressed by buffer_id for
 * lookup and delete. fetchPending returns only rows flagged pending = 'Y', sorted by ascending
 * buffer_id, so callers get them in a stable order.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.ServiceOrderServicesRenderedBuffer

@Dao
interface ServiceOrderServicesRenderedBufferDao {

    @Query("SELECT * FROM serviecOrderServiceBuffer_table WHERE buffer_id = :buffer_id")
    fun fetchServiceOrderService(buffer_id:Int): ServiceOrderServicesRenderedBuffer

    @Query("SELECT * FROM serviecOrderServiceBuffer_table WHERE pending = 'Y' ORDER BY buffer_id ASC")
    fun fetchPending(): List<ServiceOrderServicesRenderedBuffer>

    @Query("delete from serviecOrderServiceBuffer_table where buffer_id =:buffer_id")
    fun deleteServiceOrderServiceBuffer(buffer_id: Int)

    /**
     * Room's default conflict strategy aborts, so inserting a row whose primary key already exists
     * throws.
     */
    @Insert
    fun insertServicesRendered(serviceOrderServicesRenderedBuffer:ServiceOrderServicesRenderedBuffer)

    /**
     * Room matches the row by the entity's primary key and rewrites its columns; if no row
     * matches, nothing changes.
     */
    @Update
    fun updateServiceOrderService(serviceOrderServicesRenderedBuffer: ServiceOrderServicesRenderedBuffer)

}
