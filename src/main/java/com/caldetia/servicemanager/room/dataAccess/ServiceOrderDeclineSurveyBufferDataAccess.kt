/*
 * Stores declined-survey records in a local Room buffer and reads them back through synchronous
 * calls. Every method gets the application context from CacheData and the buffer DAO from
 * AppDatabase. It then runs the DAO call on Dispatchers.IO inside runBlocking, so the calling
 * thread waits until the database work finishes. Inserted records stay buffered until
 * deleteSurveyRatingsBuffer removes them by buffer_id.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderDeclineSurveyBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderDeclineSurveyBufferDataAccess {

    fun insertSurveyDecline(serviceOrderDeclineSurveyBuffer: ServiceOrderDeclineSurveyBuffer) {
        val context = CacheData.getInstance().applicationContext

        val serviceOrderDeclineSurveyBufferDao = AppDatabase.getInstance(context).serviceOrderDeclineSurveyBufferDao()

        // runBlocking returns only after the launched IO child completes, so the row is written
        // before this method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderDeclineSurveyBufferDao.insertSurveyDecline(serviceOrderDeclineSurveyBuffer)
            }
        }
    }

    fun isSurveyPending(service_order_number: String?, service_order_id: String?): Boolean {
        val context = CacheData.getInstance().applicationContext

        val serviceOrderDeclineSurveyBufferDao = AppDatabase.getInstance(context).serviceOrderDeclineSurveyBufferDao()
        var isPending = false
        // A null number or id skips the query and yields false, so a record with a missing key is
        // never looked up in the database.
        if (service_order_number != null && service_order_id != null) {
            runBlocking {
                // async with await hands the DAO result back to the blocked caller, which then
                // assigns it to isPending.
                isPending = async(Dispatchers.IO) {
                    serviceOrderDeclineSurveyBufferDao.isSurveyPending(service_order_number, service_order_id)
                }.await()
            }
        }

        return isPending
    }

    fun fetchPendingCount(): Long {
        val context = CacheData.getInstance().applicationContext

        val serviceOrderDeclineSurveyBufferDao = AppDatabase.getInstance(context).serviceOrderDeclineSurveyBufferDao()
        var count: Long = 0
        runBlocking {
            count = async(Dispatchers.IO) {
                serviceOrderDeclineSurveyBufferDao.fetchPendingCount()
            }.await()
        }
        return count
    }

    fun fetchPending(): List<ServiceOrderDeclineSurveyBuffer> {
        val context = CacheData.getInstance().applicationContext

        val serviceOrderDeclineSurveyBufferDao = AppDatabase.getInstance(context).serviceOrderDeclineSurveyBufferDao()
        return runBlocking {
            async(Dispatchers.IO) {
                serviceOrderDeclineSurveyBufferDao.fetchPending()
            }.await()
        }
    }

    fun deleteSurveyRatingsBuffer(serviceOrderDeclineSurveyBuffer: ServiceOrderDeclineSurveyBuffer) {
        val context = CacheData.getInstance().applicationContext

        val serviceOrderDeclineSurveyBufferDao = AppDatabase.getInstance(context).serviceOrderDeclineSurveyBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                // Only buffer_id picks the row to delete, and the other fields of the passed
                // record are ignored.
                serviceOrderDeclineSurveyBufferDao.deleteDeclineSurveyBuffer(serviceOrderDeclineSurveyBuffer.buffer_id)
            }
        }
    }

}
