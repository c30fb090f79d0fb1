/*
 * Wraps the app database's image-buffer DAO in blocking calls, so callers get finished writes and
 * query results synchronously. Each method gets the database singleton through the cached
 * application context, takes the DAO, and runs one DAO call on Dispatchers.IO inside runBlocking.
 * runBlocking holds the calling thread until that IO work ends. Methods keyed by a nullable string
 * skip the DAO when it is null. The object keeps no state between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ImagesBufferDataAccess {

    /**
     * runBlocking returns only after its launched child finishes, so the row has been inserted
     * when this method returns.
     */
    fun insertImageBuffer(serviceOrderImage: ServiceOrderImage) {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderImageBufferDao.insertImageBuffer(serviceOrderImage)
            }
        }

    }

    fun fetchServiceOrderImageBufferByOrderNumber(service_order_number: String?) : List<ServiceOrderImage> {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        // Starts as an empty ArrayList so that the no-query path still returns a list.
        var serviceOrderNotesBufferList: List<ServiceOrderImage> = ArrayList()

        if(service_order_number != null) {
            runBlocking {
                // async followed at once by await runs the query on the IO dispatcher while the
                // caller waits. The result is assigned before runBlocking returns.
                serviceOrderNotesBufferList = async(Dispatchers.IO) {
                    serviceOrderImageBufferDao.fetchServiceOrderImageBufferByOrderNumber(
                        service_order_number
                    )
                }.await()
            }
        }
        // With a null number the block never runs and the empty ArrayList is returned (callers
        // cast the result to ArrayList).
        return serviceOrderNotesBufferList
    }

    fun fetchServiceOrderImageBufferByOrderId(service_order_id: String?) : List<ServiceOrderImage> {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        var serviceOrderNotesBufferList: List<ServiceOrderImage> = ArrayList()

        if(service_order_id != null) {
            runBlocking {
                serviceOrderNotesBufferList = async(Dispatchers.IO) {
                    serviceOrderImageBufferDao.fetchServiceOrderImageBufferByOrderId(
                        service_order_id
                    )
                }.await()
            }
        }
        // With a null id the empty ArrayList is returned, as for a null number.
        return serviceOrderNotesBufferList
    }


    fun fetchPendingImages() : List<ServiceOrderImage> {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        // lateinit is safe to read at the return because runBlocking does not finish until the
        // awaited query has assigned the list.
        lateinit var serviceOrderNotesBufferList: List<ServiceOrderImage>

        runBlocking {
            serviceOrderNotesBufferList = async(Dispatchers.IO) {
                serviceOrderImageBufferDao.fetchPending()
            }.await()
        }
        return serviceOrderNotesBufferList
    }

    fun updateServiceOrderImageBuffer(path: String?, timestamp: Long, edit: String?) {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        // If either path or edit is null, nothing is updated and no error is raised.
        if (path != null && edit != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    serviceOrderImageBufferDao.updateServiceOrderImageBuffer(
                        path,
                        timestamp,
                        edit
                    )
                }
            }
        }
    }

    fun pendingCount() : Long {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        // The initial 0 is always replaced by the awaited DAO count before the return.
        var count:Long = 0

        runBlocking {
            count = async(Dispatchers.IO) { serviceOrderImageBufferDao.fetchPendingCount() }.await()
        }

        return count
    }

    /**
     * The delete is keyed by the buffer's integer id and has finished when this method returns.
     */
    fun deleteServiceOrderImage(buffer_id: Int) {
        val serviceOrderImageBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderImageBufferDao()

        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderImageBufferDao.deleteServiceOrderImagesBuffer(buffer_id)
            }
        }
    }
}
