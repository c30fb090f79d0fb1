/*
 * Buffers ServiceOrderCodBuffer rows under two separate flags: isPending drives fetchPending and
 * fetchPendingCount, while synchronized = 1 drives fetchSyncPending and fetchSyncPendingCount.
 * Rows are read by order id, optionally filtered by isSync, or by their id, and are updated,
 * deleted by id, or all cleared.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer

@Dao
interface ServiceOrderCodBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCod(serviceOrderCodBuffer: ServiceOrderCodBuffer)

    /**
     * Counts only rows with isPending = 1.
     */
    @Query("SELECT count(*) FROM ServiceOrderCodBuffer WHERE isPending = 1")
    fun fetchPendingCount():Long

    @Query("SELECT count(*) FROM ServiceOrderCodBuffer WHERE synchronized=1")
    fun fetchSyncPendingCount():Long

    @Query("SELECT * FROM ServiceOrderCodBuffer WHERE serviceOrderId = :order_id")
    fun fetchCodBufferByOrderId(order_id: String): List<ServiceOrderCodBuffer>

    @Query("SELECT * FROM ServiceOrderCodBuffer WHERE serviceOrderId = :order_id AND isSync = :isSync")
    fun fetchCodBufferByOrderId(order_id: String, isSync: Boolean): List<ServiceOrderCodBuffer>

    @Query("SELECT * FROM ServiceOrderCodBuffer WHERE id = :bufferId")
    fun fetchCodBufferByBufferId(bufferId: Int): ServiceOrderCodBuffer?

    @Query("DELETE FROM ServiceOrderCodBuffer WHERE id = :id")
    fun deleteServiceOrderCodBuffer(id: Int)

    /**
     * Returns how many rows were updated, 0 when no row has the entity's primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateServiceOrderCodBuffer(serviceOrderCodBuffer: ServiceOrderCodBuffer):Int

    /**
     * Returns a list holding at most one pending row, so callers handle one record per call.
     */
    @Query("SELECT * FROM ServiceOrderCodBuffer WHERE isPending = 1 LIMIT 1")
    fun fetchPending(): List<ServiceOrderCodBuffer>

    @Query("DELETE FROM ServiceOrderCodBuffer")
    fun deleteAll()

    @Query("SELECT * FROM ServiceOrderCodBuffer WHERE synchronized = 1 LIMIT 1")
    fun fetchSyncPending(): List<ServiceOrderCodBuffer>
}
