/*
 * Buffers age-verification rows in verifyAge_buffer. Rows are looked up by service order id,
 * deleted singly by id or all at once, and counted.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.VerifyAgeBuffer

@Dao
interface VerifyAgeBufferDao {

    @Insert
    fun insertData(verifyAgeBuffer:VerifyAgeBuffer)

    @Query("SELECT * FROM verifyAge_buffer where serviceOrderId = :orderId ")
    fun getByOrderId(orderId:String):List<VerifyAgeBuffer>

    /**
     * This counts every row, since there is no pending filter, so the count drops only as rows are
     * deleted.
     */
    @Query("SELECT COUNT(*) FROM verifyAge_buffer ")
    fun pendingCount():Long

   @Query("DELETE FROM verifyAge_buffer where id = :id")
    fun deleteById(id:Int)

    @Query("DELETE FROM verifyAge_buffer")
    fun deleteAll()

    @Query("SELECT * FROM verifyAge_buffer")
    fun fetchAll():List<VerifyAgeBuffer>

}
