/*
 * Wraps the Room DAO for buffered service-order survey ratings in blocking calls, so callers get
 * results synchronously. Each method gets the database through the cached application context,
 * then runs one DAO call on Dispatchers.IO inside runBlocking, which holds the calling thread
 * until that call ends. No state is kept between calls. Rows added by insertRatings are read by
 * the pending queries and removed by deleteSurveyRatingsBuffer.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderSurveyBufferDataAccess {

    fun insertRatings(serviceOrderSurveyBuffer: ServiceOrderSurveyBuffer) {

        val dao: ServiceOrderSurveyBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderSurveyBufferDao()

        // runBlocking returns only after its launched IO child completes, so the insert has
        // finished by the time this method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                dao.insertRatings(serviceOrderSurveyBuffer)
            }
        }
    }

    fun isSurveyPending(service_order_number: String?, service_order_id: String?): Boolean {

        var status: Boolean = false

        val dao: ServiceOrderSurveyBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderSurveyBufferDao()

        // If either key is null, the DAO is never queried and the method returns false.
        if (service_order_number != null && service_order_id != null) {
            runBlocking {
                status = async(Dispatchers.IO) {
                    dao.isSurveyPending(service_order_number, service_order_id)
                }.await()
            }
        }
        return status
    }

    fun fetchPendingCount(): Long {

        var count: Long = 0
        val dao: ServiceOrderSurveyBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderSurveyBufferDao()

        runBlocking {
            count = async(Dispatchers.IO) {
                dao.fetchPendingCount()
            }.await()
        }
        return count
    }

    @Throws(InterruptedException::class)
    fun fetchPending(): List<ServiceOrderSurveyBuffer>? {

        // The null start value is always overwritten by the awaited DAO result.
        var pending: List<ServiceOrderSurveyBuffer>? = null
        val dao:ServiceOrderSurveyBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderSurveyBufferDao()

        runBlocking {
            pending = async (Dispatchers.IO){
                dao.fetchPending()
            }.await()
        }
        return pending
    }

    @Throws(InterruptedException::class)
    fun deleteSurveyRatingsBuffer(serviceOrderSurveyBuffer: ServiceOrderSurveyBuffer) {

        val dao: ServiceOrderSurveyBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderSurveyBufferDao()

        runBlocking {
            launch(Dispatchers.IO){
                // The row is deleted by buffer_id alone; the object's other fields are not used
                // here.
                dao.deleteSurveyRatingsBuffer(serviceOrderSurveyBuffer.buffer_id)
            }
        }
    }
}
