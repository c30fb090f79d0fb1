/*
 * Buffers survey rating rows keyed by service order number and service order id, plus a row id
 * used for deletes. isSurveyPending builds on fetchSurveyList, while fetchPending and
 * fetchPendingCount look at the pending = 'Y' flag instead of the order keys.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer

@Dao
interface ServiceOrderSurveyBufferDao {

    @Query("SELECT * FROM serviceOrderSurveyBuffer_table where service_order_id=:service_order_id AND service_order_number=:service_order_number")
    fun fetchSurveyList(service_order_number:String,service_order_id:String): List<ServiceOrderSurveyBuffer>

    /**
     * This is a default interface method that runs the query above. It returns true when at least
     * one row exists for that number and id pair, whatever its pending value.
     */
    fun isSurveyPending(service_order_number:String,service_order_id:String): Boolean {
        return fetchSurveyList(service_order_number,service_order_id).isNotEmpty()
    }

    @Query("SELECT * FROM serviceOrderSurveyBuffer_table WHERE pending = 'Y' ")
    fun fetchPending(): List<ServiceOrderSurveyBuffer>

    @Query("SELECT COUNT(*) FROM serviceOrderSurveyBuffer_table WHERE pending='Y'")
    fun fetchPendingCount(): Long

    @Query("delete from serviceOrderSurveyBuffer_table where id =:id")
    fun deleteSurveyRatingsBuffer(id: Int)

    @Insert
    fun insertRatings(serviceOrderSurveyBuffer: ServiceOrderSurveyBuffer)
}
