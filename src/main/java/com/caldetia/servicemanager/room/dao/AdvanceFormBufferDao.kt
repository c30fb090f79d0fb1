/*
 * Stores AdvanceFormBuffer rows through Room: insertData replaces any row with the same key, rows
 * are read all at once or per serviceOrderId, and they are removed one by id or all together.
 * updateData changes only the isBase64ToS3Pending flag of one row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.AdvanceFormBuffer

@Dao
interface AdvanceFormBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertData(advanceFormBuffer: AdvanceFormBuffer)

    /**
     * Counts every row, whatever its flags.
     */
    @Query("SELECT COUNT(*) FROM AdvanceFormBuffer")
    fun pendingCount(): Long

    @Query("SELECT * FROM AdvanceFormBuffer")
    fun fetchAll(): List<AdvanceFormBuffer>

    @Query("SELECT * FROM AdvanceFormBuffer WHERE serviceOrderId = :order_id")
    fun getByOrderId(order_id: String): List<AdvanceFormBuffer>

    @Query("UPDATE AdvanceFormBuffer SET isBase64ToS3Pending = :base64_s3 WHERE id = :id")
    fun updateData(base64_s3: Boolean, id: Int)

    @Query("DELETE FROM AdvanceFormBuffer")
    fun deleteAll()

    @Query("DELETE FROM AdvanceFormBuffer WHERE id = :id")
    fun deleteById(id: Int)
}
