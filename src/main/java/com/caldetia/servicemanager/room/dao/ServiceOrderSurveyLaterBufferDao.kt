/*
 * Buffers "survey later" rows that are looked up by service order number and id, inserted one at a
 * time and deleted by row id. isSurveyPending is derived from fetchSurveyList, while the pending
 * queries select only rows flagged 'Y'.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyLaterBuffer

@Dao
interface ServiceOrderSurveyLaterBufferDao {

    @Query("SELECT * FROM serviceOrderSurveyLaterBuffer_table where service_order_id=:service_order_id AND service_order_number=:service_order_number")
    fun fetchSurveyList(service_order_number:String,service_order_id:String): List<ServiceOrderSurveyLaterBuffer>

    /**
     * This default method is true when the pair has one or more rows. For example, two stored rows
     * for the pair give a two-element list, which yields true. It does not check the pending
     * column.
     */
    fun isSurveyPending(service_order_number:String,service_order_id:String): Boolean {
        return fetchSurveyList(service_order_number,service_order_id).isNotEmpty()
    }

    @Insert
    fun insertSurveyLater(serviceOrderSurveyLaterBuffer: ServiceOrderSurveyLaterBuffer)

    @Query("delete from surveyLaterBuffer_table where id =:id")
    fun deleteSurveyLaterBuffer(id: Int)

    @Query("SELECT * FROM serviceOrderSurveyLaterBuffer_table WHERE pending='Y' ")
    fun fetchPending(): List<ServiceOrderSurveyLaterBuffer>

    @Query("SELECT COUNT(*) FROM serviceOrderSurveyLaterBuffer_table WHERE pending='Y'")
    fun fetchPendingCount(): Long

}
