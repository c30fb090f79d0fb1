/*
 * Reads and writes ServiceOrderSurveyLaterBuffer rows in the Room database and blocks the calling
 * thread until each operation finishes. Every function gets the application context from CacheData
 * and the DAO from the AppDatabase singleton. It then runs the DAO call on Dispatchers.IO inside
 * runBlocking, so callers get plain return values rather than coroutines. The object keeps no
 * state of its own; all state lives in the database.
 */
package com.caldetia.servicemanager.room.dataAccess

import android.content.Context
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyLaterBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderSurveyLaterBufferDataAccess {
    fun insertSurveyLater(serviceOrderSurveyLaterBuffer: ServiceOrderSurveyLaterBuffer) {
        val context: Context = CacheData.getInstance().getApplicationContext()
        val dao: ServiceOrderSurveyLaterBufferDao =
            AppDatabase.getInstance(context).serviceOrderSurveyLaterBufferDao()
        // runBlocking waits for the launched child, so the insert has completed before this
        // returns. A failure in the insert surfaces to the caller.
        runBlocking {
            launch(Dispatchers.IO) { dao.insertSurveyLater(serviceOrderSurveyLaterBuffer) }
        }
    }

    fun isSurveyPending(service_order_number: String?, service_order_id: String?): Boolean {
        val context: Context = CacheData.getInstance().getApplicationContext()
        val dao: ServiceOrderSurveyLaterBufferDao =
            AppDatabase.getInstance(context).serviceOrderSurveyLaterBufferDao()
        var status = false
        // If either key is null, the DAO is never queried and the result stays false.
        if (service_order_number != null && service_order_id != null) {
            runBlocking {
                status = async(Dispatchers.IO) {
                    return@async dao.isSurveyPending(
                        service_order_number,
                        service_order_id
                    )
                }.await()
            }
        }
        return status
    }

    /**
     * Blocks until the DAO's count query returns and passes that value through unchanged.
     */
    fun fetchPendingCount(): Long {
        val context: Context = CacheData.getInstance().getApplicationContext()
        val dao: ServiceOrderSurveyLaterBufferDao =
            AppDatabase.getInstance(context).serviceOrderSurveyLaterBufferDao()
        var count: Long = 0
        runBlocking {
            count = async(Dispatchers.IO) {
                return@async dao.fetchPendingCount()
            }.await()
        }
        return count
    }

    @Throws(InterruptedException::class)
    fun fetchPending(): List<ServiceOrderSurveyLaterBuffer> {
        val context: Context = CacheData.getInstance().getApplicationContext()
        val dao: ServiceOrderSurveyLaterBufferDao =
            AppDatabase.getInstance(context).serviceOrderSurveyLaterBufferDao()
        // A val may be assigned inside the lambda because runBlocking runs its block exactly once.
        val serviceOrderSurveyList: List<ServiceOrderSurveyLaterBuffer>

        runBlocking {
            serviceOrderSurveyList = async(Dispatchers.IO) {
                return@async dao.fetchPending()
            }.await()
        }
        return serviceOrderSurveyList
    }

    @Throws(InterruptedException::class)
    fun deleteSurveyLaterBuffer(serviceOrderSurveyLaterBuffer: ServiceOrderSurveyLaterBuffer) {
        val context: Context = CacheData.getInstance().getApplicationContext()
        val dao: ServiceOrderSurveyLaterBufferDao =
            AppDatabase.getInstance(context).serviceOrderSurveyLaterBufferDao()
        runBlocking {
            // Only buffer_id selects the row to delete; the other fields of the passed object play
            // no part.
            launch(Dispatchers.IO) { dao.deleteSurveyLaterBuffer(serviceOrderSurveyLaterBuffer.buffer_id) }
        }
    }
}
