/*
 * Buffers signature rows in serviceOrderSignature_table. They are looked up by service order
 * number but deleted by buffer_id. fetchPending and fetchPendingCount both select on pending =
 * 'Y', so the count always agrees with the size of the fetched list.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderSignature

@Dao
interface ServiceOrderSignatureBufferDao {

    @Insert
    fun insertSignatureImageBuffer(serviceOrderSignature:ServiceOrderSignature)

    /**
     * If several rows share one order number, Room maps only the first row the query yields.
     */
    @Query("select * from  serviceOrderSignature_table  where service_order_number = :service_order_number")
    fun fetchServiceOrderSignatureBufferByOrderNumber(service_order_number:String): ServiceOrderSignature

    @Query("delete from serviceOrderSignature_table where buffer_id =:bufferId")
    fun deleteServiceOrderSignatureBuffer(bufferId: Int)

    @Query("SELECT * FROM serviceOrderSignature_table WHERE pending ='Y' ")
    fun fetchPending(): List<ServiceOrderSignature>

    @Query("SELECT COUNT(*) FROM serviceOrderSignature_table WHERE pending='Y'")
    fun fetchPendingCount(): Long

}
