/*
 * Wraps the Room DAO for the velocity route buffer table so callers can insert, read and delete
 * rows with ordinary blocking calls. Each method gets the DAO through the database singleton,
 * using the application context held by CacheData. It then runs the DAO call on Dispatchers.IO
 * inside runBlocking, so the calling thread waits until the database work is done. Methods that
 * take nullable keys return early when a key is null and touch no rows.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.VelocityRouteBufferTable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object VelocityRouteBufferTableDataAccess {
    fun insertRoute(velocityRouteBufferTable: VelocityRouteBufferTable) {
        val applicationContext = CacheData.instance.applicationContext
        val dao = AppDatabase.getInstance(applicationContext).velocityRouteBufferTableDao()

        // runBlocking does not return until its launched child finishes, so the row has been
        // written by the time insertRoute returns.
        runBlocking {
            launch(Dispatchers.IO) {
                dao.insertRoute(velocityRouteBufferTable)
            }
        }
    }

    fun fetchAll(): List<VelocityRouteBufferTable>? {
        val applicationContext = CacheData.instance.applicationContext
        val dao = AppDatabase.getInstance(applicationContext).velocityRouteBufferTableDao()
        var velocityBufferList: List<VelocityRouteBufferTable>? = null

        runBlocking {
            // async is used instead of launch so the DAO result can be carried out of the
            // coroutine. await stores it in the outer variable before runBlocking returns.
            val defered = async(Dispatchers.IO) {
                dao.fetchAll()
            }

            velocityBufferList = defered.await()
        }

        return velocityBufferList
    }

    @Throws(InterruptedException::class)
    fun deleteAll() {
        val applicationContext = CacheData.instance.applicationContext
        val dao = AppDatabase.getInstance(applicationContext).velocityRouteBufferTableDao()

        runBlocking {
            launch(Dispatchers.IO) {
                dao.deleteAll()
            }
        }
    }

    @Throws(InterruptedException::class)
    fun deleteByRouteId(routeId: String?, businessHostURL: String?) {
        val applicationContext = CacheData.instance.applicationContext
        val dao = AppDatabase.getInstance(applicationContext).velocityRouteBufferTableDao()

        // If either key is null, nothing is deleted. The row is matched on the route id together
        // with the host URL.
        if (routeId == null || businessHostURL == null)
            return

        runBlocking {
            launch(Dispatchers.IO) {
                dao.deleteByRouteId(routeId, businessHostURL)
            }
        }
    }

    fun deleteByRouteIdRouteType(routeId: String?, status: String?, businessHostURL: String?) {
        val applicationContext = CacheData.instance.applicationContext
        val dao = AppDatabase.getInstance(applicationContext).velocityRouteBufferTableDao()

        // All three filters are required, and any null among them skips the delete.
        if (routeId == null || status == null || businessHostURL == null)
            return

        runBlocking {
            launch(Dispatchers.IO) {
                dao.deleteByRouteIdRouteType(routeId, status, businessHostURL)
            }
        }
    }

    fun getByRouteId(routeId: String?): VelocityRouteBufferTable? {
        val applicationContext = CacheData.instance.applicationContext
        val dao = AppDatabase.getInstance(applicationContext).velocityRouteBufferTableDao()
        var velocity: VelocityRouteBufferTable? = null

        // A null id returns null at once and never queries the DAO.
        if (routeId == null)
            return null

        runBlocking {
            val defered = async (Dispatchers.IO) {
                dao.getByRouteId(routeId)
            }

            velocity = defered.await()
        }

        return velocity
    }
}
