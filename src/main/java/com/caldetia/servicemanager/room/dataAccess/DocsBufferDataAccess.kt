/*
 * Wraps a database DAO for buffered service order documents in blocking calls, so plain
 * non-suspending code can use it. Each method looks up the database instance through the cached
 * application context and gets its DAO. It then runs one DAO call on Dispatchers.IO inside
 * runBlocking, so the calling thread waits until the query or write finishes. No state is kept
 * between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DocsBufferDataAccess {


    fun insertDocBuffer(serviceOrderDoc: ServiceOrderDoc){
        val serviceOrderDocBufferDao = AppDatabase.getInstance(CacheData.instance.applicationContext).serviceOrderDocBufferDao()
        // runBlocking returns only after its launched child finishes, so the insert is done by the
        // time this method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderDocBufferDao.insertDOcBuffer(serviceOrderDoc)
            }
        }
    }

    fun fetchServiceOrderDocBufferByOrderNumber(service_order_number:String?):List<ServiceOrderDoc>{
        val serviceOrderDocBufferDao = AppDatabase.getInstance(CacheData.instance.applicationContext).serviceOrderDocBufferDao()
        // Starts as an empty list so that a null order number skips the query and still returns a
        // list.
        var serviceOrderDocsBufferList:List<ServiceOrderDoc> = ArrayList()
        // A null order number returns the empty ArrayList (ServiceOrder.fromJSON casts the result
        // to ArrayList).
        if (service_order_number != null) {
            runBlocking {
                val res = async(Dispatchers.IO) {
                    return@async serviceOrderDocBufferDao.fetchServiceOrderDocBufferByOrderNumber(service_order_number)
                }
                serviceOrderDocsBufferList = res.await()
            }
        }
        return serviceOrderDocsBufferList
    }
    /**
     * Only declares the exception for Java callers; Kotlin does not enforce it.
     */
    @Throws(InterruptedException::class)
    fun fetchPendingDocs():List<ServiceOrderDoc>{
        val serviceOrderDocBufferDao = AppDatabase.getInstance(CacheData.instance.applicationContext).serviceOrderDocBufferDao()
        // Assigned before the return, because runBlocking does not return until await has
        // delivered the DAO result.
        lateinit var serviceOrderDocsBufferList:List<ServiceOrderDoc>
        runBlocking {
            val res = async(Dispatchers.IO) {
                return@async serviceOrderDocBufferDao.fetchPending()
            }
            serviceOrderDocsBufferList = res.await()
        }
        return serviceOrderDocsBufferList
    }
    fun pendingCount():Long{
        val serviceOrderDocBufferDao = AppDatabase.getInstance(CacheData.instance.applicationContext).serviceOrderDocBufferDao()
        // The default of 0 is always overwritten by the awaited count.
        var result = 0L
        runBlocking {
            val res = async(Dispatchers.IO) {
                return@async serviceOrderDocBufferDao.fetchPendingCount()
            }
            result = res.await()
        }
        return result
    }

    @Throws(InterruptedException::class)
    fun deleteServiceOrderDoc(buffer_id:Int) {
        val serviceOrderDocBufferDao = AppDatabase.getInstance(CacheData.instance.applicationContext).serviceOrderDocBufferDao()
        // As with the insert, the delete has completed before the method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderDocBufferDao.deleteServiceOrderDocsBuffer(buffer_id)
            }
        }
    }
}
