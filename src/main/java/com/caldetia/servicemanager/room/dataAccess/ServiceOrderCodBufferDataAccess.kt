/*
 * Wraps the Room DAO for the service order COD buffer table in plain blocking calls, so callers
 * need no coroutines of their own. Each method takes the application context from the CacheData
 * singleton, gets the DAO from AppDatabase, and runs one DAO call on Dispatchers.IO inside
 * runBlocking. The calling thread waits until that IO coroutine ends. Query results are written
 * from the coroutine into a local var and returned after runBlocking returns. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A singleton with no fields; every method fetches the context and DAO again on each call.
 */
object ServiceOrderCodBufferDataAccess {

    fun deleteAll() {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        // runBlocking waits for its child launch, so the delete has finished when deleteAll
        // returns, and the caller's thread is blocked until then.
        runBlocking {
            launch(context = Dispatchers.IO) {
                dao.deleteAll()
            }
        }
    }
    fun insertCod(serviceOrderCodBuffer: ServiceOrderCodBuffer) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        runBlocking {
            launch(context = Dispatchers.IO) {
                dao.insertCod(serviceOrderCodBuffer)
            }
        }
    }

    fun fetchPendingCount(): Long {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        // count is read only after runBlocking returns, which happens after the child coroutine
        // has assigned it, so the 0 here is not what a successful call returns.
        var count = 0L
        runBlocking {
            launch(context = Dispatchers.IO) {
                // async inherits the IO dispatcher from launch, and await suspends launch until
                // the count query completes.
                val deferred = async { dao.fetchPendingCount() }
                count = deferred.await()
            }
        }
        return count
    }

    fun fetchPending(): List<ServiceOrderCodBuffer>? {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        // pending is assigned before runBlocking returns, so a null result can only come from the
        // DAO itself; a thrown DAO error propagates out of runBlocking instead.
        var pending: List<ServiceOrderCodBuffer>? = null
        runBlocking {
            launch(context = Dispatchers.IO) {
                val deferred = async { dao.fetchPending() }
                pending = deferred.await()
            }
        }
        return pending
    }
    /**
     * Same pattern as fetchPending, but it calls the DAO's fetchSyncPending query.
     */
    fun fetchSyncPending(): List<ServiceOrderCodBuffer>? {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        var pending: List<ServiceOrderCodBuffer>? = null
        runBlocking {
            launch(context = Dispatchers.IO) {
                val deferred = async { dao.fetchSyncPending() }
                pending = deferred.await()
            }
        }
        return pending
    }
    fun fetchSyncPendingCount(): Long {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        var count = 0L
        runBlocking {
            launch(context = Dispatchers.IO) {
                val deferred = async { dao.fetchSyncPendingCount() }
                count = deferred.await()
            }
        }
        return count
    }
    /**
     * Only buffer_id from the argument is passed to the DAO, so the row is matched by that id
     * alone and the object's other fields play no part.
     */
    fun  deleteTrackServiceBuffer(serviceOrderCodBuffer: ServiceOrderCodBuffer){
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        runBlocking{
            launch(context = Dispatchers.IO) {
                dao.deleteServiceOrderCodBuffer(serviceOrderCodBuffer.buffer_id)
            }
        }
    }
    /**
     * The isSync flag is forwarded to the DAO to narrow the rows for the given order id.
     */
    fun fetchCodBufferByOrderId(orderId:String, isSync:Boolean):List<ServiceOrderCodBuffer>{
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        var element: List<ServiceOrderCodBuffer>? = null
        runBlocking {
            launch(context = Dispatchers.IO) {
                val deferred = async { dao.fetchCodBufferByOrderId(orderId, isSync) }
                element = deferred.await()
            }
        }
        // A null DAO result becomes an empty ArrayList, so callers always get a non-null list.
        return element?: ArrayList()
    }
    /**
     * Returns null when the DAO returns null for this bufferId.
     */
    fun fetchCodBufferByBufferId(bufferId:Int): ServiceOrderCodBuffer? {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
        var buffer: ServiceOrderCodBuffer? = null
        runBlocking {
            launch(context = Dispatchers.IO) {
                val deferred = async { dao.fetchCodBufferByBufferId(bufferId) }
                buffer = deferred.await()
            }
        }
        return buffer
    }
    /**
     * Overload without the isSync filter; it also turns a null result into an empty list.
     */
    fun fetchCodBufferByOrderId(orderId: String):List<ServiceOrderCodBuffer>{
          val context = CacheData.getInstance().applicationContext
          val dao = AppDatabase.getInstance(context).serviceOrderCodBufferDao()
          var element: List<ServiceOrderCodBuffer>? = null
          runBlocking {
              launch(context = Dispatchers.IO) {
                  val deferred = async { dao.fetchCodBufferByOrderId(orderId) }
                  element = deferred.await()
              }
          }
        return element?: ArrayList()
    }
    fun updateServiceOrderCodBuffer(serviceOrderCodBuffer: ServiceOrderCodBuffer):Int{
        val context = CacheData.getInstance().applicationContext
        val dao= AppDatabase.getInstance(context).serviceOrderCodBufferDao()
         // count stays 0 unless the IO coroutine runs. When it runs, count holds the Int that the
         // DAO update returns.
         var count= 0
        if(dao != null){
            runBlocking {
                launch(context = Dispatchers.IO) {
                    val deferred = async { dao.updateServiceOrderCodBuffer(serviceOrderCodBuffer) }
                    count = deferred.await()
                }
            }
        }
        return count
    }
}
