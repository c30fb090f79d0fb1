/*
 * Gives blocking access to the buffered customer emails: callers without a coroutine can insert,
 * list pending, count pending and delete rows. Each method gets the application context from
 * CacheData, takes the DAO from the AppDatabase singleton and runs the DAO call on the IO
 * dispatcher inside runBlocking. The calling thread therefore waits until the database work
 * finishes. No state is kept between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import android.content.Context
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCustomerEmailBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderCustomerEmailBufferDataAccess {

    fun insertCustomerEmail(serviceOrderCustomerEmailBuffer: ServiceOrderCustomerEmailBuffer){
        val applicationContext = CacheData.getInstance().applicationContext
        val serviceOrderCustomerEmailBufferDao = AppDatabase.getInstance(applicationContext).serviceOrderCustomerEmailBufferDao()

        // runBlocking returns only after the launched child completes, so the row is written when
        // this method returns, and an exception from the insert is rethrown here.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderCustomerEmailBufferDao.insertCustomerEmail(serviceOrderCustomerEmailBuffer)
            }
        }
    }

    fun fetchPending(): List<ServiceOrderCustomerEmailBuffer>{
        val applicationContext = CacheData.getInstance().applicationContext
        val serviceOrderCustomerEmailBufferDao = AppDatabase.getInstance(applicationContext).serviceOrderCustomerEmailBufferDao()

        return runBlocking {
            // The caller's thread is blocked until await hands back the DAO's list.
            val deferred = async(Dispatchers.IO) {
                serviceOrderCustomerEmailBufferDao.fetchPending()
            }
            return@runBlocking deferred.await()
        }
    }

    fun pendingCount(): Long{
        val applicationContext = CacheData.getInstance().applicationContext
        val serviceOrderCustomerEmailBufferDao = AppDatabase.getInstance(applicationContext).serviceOrderCustomerEmailBufferDao()

        return runBlocking {
            val deferred = async(Dispatchers.IO) {
                serviceOrderCustomerEmailBufferDao.pendingCount()
            }
            return@runBlocking deferred.await()
        }
    }

    fun deleteCustomerEmailBuffer(serviceOrderCustomerEmailBuffer: ServiceOrderCustomerEmailBuffer){
        val applicationContext = CacheData.getInstance().applicationContext
        val serviceOrderCustomerEmailBufferDao = AppDatabase.getInstance(applicationContext).serviceOrderCustomerEmailBufferDao()

        runBlocking {
            launch(Dispatchers.IO) {
                // Only buffer_id from the passed object reaches the DAO, so its other fields play
                // no part in the delete.
                serviceOrderCustomerEmailBufferDao.deleteCustomerEmailBuffer(serviceOrderCustomerEmailBuffer.buffer_id)
            }
        }
    }
}
