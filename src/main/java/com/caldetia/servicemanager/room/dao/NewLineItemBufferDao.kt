/*
 * Buffers new line items: each is inserted, edited in place by its createdAt timestamp, read ten
 * pending rows at a time in no set order, and deleted by bufferId. fetchPendingCount counts every
 * row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.NewLineItemBuffer

@Dao
interface NewLineItemBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLineItem(newLineItemBuffer: NewLineItemBuffer)

    @Query("Select count(*) from NewLineItemBuffer")
    fun fetchPendingCount():Long

    /**
     * Every edit sets isPending back to 1, so fetchPending picks the row up again; createdAt
     * itself is not changed, so it stays the key for later edits.
     */
    @Query(
        "UPDATE NewLineItemBuffer SET " +
                "description = :description, quantity = :quantity, serialNumber = :serial_number, number = :number, " +
                "amount = :amount, isPending = 1, palletBoxNumber = :pallet_number, categoryCode = :category " +
                "WHERE createdAt = :timestamp"
    )
    fun updateLineItem(
        description: String?, quantity: Int, serial_number: String?,
        number: String?, amount: Double, timestamp: Long, pallet_number: String?, category: String?
    )

    @Query("SELECT * from NewLineItemBuffer WHERE createdAt = :timestamp limit 1")
    fun fetchLineItem(timestamp: Long): Long

    @Query("DELETE from NewLineItemBuffer WHERE bufferId = :buffer_id")
    fun deleteItem(buffer_id: Int)

    @Query("SELECT * FROM NewLineItemBuffer WHERE isPending = 1 LIMIT 10")
    fun fetchPending():List<NewLineItemBuffer>
}
