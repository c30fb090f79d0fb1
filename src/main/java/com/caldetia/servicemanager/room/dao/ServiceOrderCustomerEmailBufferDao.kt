/*
 * Buffers customer email rows for service orders: fetchPending returns every row with isPending =
 * 1 with no limit, each is deleted by bufferId, and pendingCount counts all rows whatever their
 * flag.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderCustomerEmailBuffer

@Dao
interface ServiceOrderCustomerEmailBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCustomerEmail(serviceOrderCustomerEmailBuffer: ServiceOrderCustomerEmailBuffer)

    @Query("DELETE FROM ServiceOrderCustomerEmailBuffer WHERE bufferId = :id")
    fun deleteCustomerEmailBuffer(id: Int)

    @Query("SELECT COUNT(*) FROM ServiceOrderCustomerEmailBuffer")
    fun pendingCount():Long

    @Query("SELECT * FROM ServiceOrderCustomerEmailBuffer WHERE isPending = 1")
    fun fetchPending():List<ServiceOrderCustomerEmailBuffer>
}
