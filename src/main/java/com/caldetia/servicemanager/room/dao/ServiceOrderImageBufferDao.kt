/*
 * Buffers service order images as ServiceOrderImage objects in the ServiceOrderImageBuffer table:
 * up to five pending rows are read per call, rows are listed by order number or by order id, one
 * is edited by its createdAt, each is deleted by bufferId, and fetchPendingCount counts all rows.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderImage

@Dao
interface ServiceOrderImageBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertImageBuffer(serviceOrderImage: ServiceOrderImage)

    @Query("SELECT * FROM ServiceOrderImageBuffer where isPending = 1 limit 5")
    fun fetchPending(): List<ServiceOrderImage>

    @Query("DELETE FROM ServiceOrderImageBuffer WHERE bufferId = :bufferId")
    fun deleteServiceOrderImagesBuffer(bufferId: Int)

    @Query("SELECT * FROM ServiceOrderImageBuffer where serviceOrderNumber = :service_order_number")
    fun fetchServiceOrderImageBufferByOrderNumber(service_order_number: String): List<ServiceOrderImage>

    /**
     * createdAt serves as the row key and is written back unchanged, so later edits can find the
     * row by the same timestamp; the edit also sets isEdit to 1.
     */
    @Query("UPDATE ServiceOrderImageBuffer set fileLocation = :path, createdAt = :timestamp, isEdit = 1, code = :edit where createdAt = :timestamp")
    fun updateServiceOrderImageBuffer(path: String, timestamp: Long, edit: String)

    @Query("SELECT COUNT(*) FROM ServiceOrderImageBuffer")
    fun fetchPendingCount():Long

    @Query("SELECT * FROM ServiceOrderImageBuffer where serviceOrderId = :service_order_id")
    fun fetchServiceOrderImageBufferByOrderId(service_order_id: String): List<ServiceOrderImage>

}
