/*
 * Buffers declined-survey rows per service order: they are inserted, read ten pending at a time in
 * no set order, searched by order number and order id, and deleted by bufferId. fetchPendingCount
 * counts every row.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderDeclineSurveyBuffer

@Dao
interface ServiceOrderDeclineSurveyBufferDao{

    @Query("DELETE FROM ServiceOrderDeclineSurveyBuffer WHERE bufferId = :id")
     fun deleteDeclineSurveyBuffer(id: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSurveyDecline(serviceOrderDeclineSurveyBuffer: ServiceOrderDeclineSurveyBuffer)

    /**
     * Both arguments are LIKE patterns; with no wildcards each acts as an exact match that ignores
     * ASCII case.
     */
    @Query("SELECT * FROM ServiceOrderDeclineSurveyBuffer WHERE serviceOrderNumber like :service_order_number AND serviceOrderId like :service_order_id")
     fun fetchSurveyDeclineList(service_order_number:String, service_order_id:String):List<ServiceOrderDeclineSurveyBuffer>

    @Query("SELECT * FROM ServiceOrderDeclineSurveyBuffer WHERE isPending = 1 LIMIT 10")
    fun fetchPending():List<ServiceOrderDeclineSurveyBuffer>

    @Query("SELECT Count(*) FROM ServiceOrderDeclineSurveyBuffer")
    fun fetchPendingCount():Long

    /**
     * True when the search finds at least one row, whatever its isPending flag.
     */
    fun isSurveyPending(service_order_number:String, service_order_id:String) = fetchSurveyDeclineList(service_order_number,service_order_id).isNotEmpty()

}
