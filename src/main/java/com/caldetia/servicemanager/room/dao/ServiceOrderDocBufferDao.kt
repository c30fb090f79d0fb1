/*
 * Buffers service order documents, held as ServiceOrderDoc objects in the ServiceOrderDocBuffer
 * table: up to five pending rows are read per call in no set order, rows are listed per order
 * number, each is deleted by bufferId, and fetchPendingCount counts all rows.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc

@Dao
interface ServiceOrderDocBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDOcBuffer(serviceOrderDoc: ServiceOrderDoc)

    @Query("SELECT * FROM ServiceOrderDocBuffer where isPending = 1 limit 5")
    fun fetchPending(): List<ServiceOrderDoc>

    @Query("DELETE FROM ServiceOrderDocBuffer WHERE bufferId = :bufferId")
    fun deleteServiceOrderDocsBuffer(bufferId: Int)

    @Query("SELECT * FROM ServiceOrderDocBuffer where serviceOrderNumber = :service_order_number")
    fun fetchServiceOrderDocBufferByOrderNumber(service_order_number: String): List<ServiceOrderDoc>

    @Query("SELECT Count(*) FROM ServiceOrderDocBuffer")
    fun fetchPendingCount():Long
}
