/*
 * Buffers checklist reload rows per service order: rows are inserted or updated with replace on
 * conflict, looked up by order number plus a temporaryId pattern, listed, and deleted per order or
 * all at once.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer

@Dao
interface ServiceOrderChecklistReloadBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(serviceOrderChecklistReloadBuffer: ServiceOrderChecklistReloadBuffer)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(serviceOrderChecklistReloadBuffer: ServiceOrderChecklistReloadBuffer)

    /**
     * itemId is a LIKE pattern, so a value with % or _ can match several rows, while orderNumber
     * must match exactly; an empty list means nothing matched.
     */
    @Query("SELECT * FROM ServiceOrderChecklistReloadBuffer WHERE serviceOrderNumber = :orderNumber AND temporaryId like :itemId")
    fun checkValueInDb(orderNumber: String, itemId: String): List<ServiceOrderChecklistReloadBuffer>

    @Query("SELECT * FROM ServiceOrderChecklistReloadBuffer")
    fun fetchAll(): List<ServiceOrderChecklistReloadBuffer>

    @Query("DELETE FROM ServiceOrderChecklistReloadBuffer WHERE serviceOrderNumber = :serviceOrderNumber")
    fun deleteWithServiceOrderNumber(serviceOrderNumber: String)

    @Query("DELETE FROM ServiceOrderChecklistReloadBuffer")
    fun deleteAll()
}
