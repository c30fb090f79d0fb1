/*
 * Wraps the Room DAO for service routes so callers can use it synchronously. Each method gets the
 * application context from CacheData, gets the DAO through AppDatabase, and runs the query on
 * Dispatchers.IO inside runBlocking, so the calling thread waits until the database work finishes.
 * Nothing is kept between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceRouteDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceRouteDbDataAccess {

    // Inserts the route, or updates it when a row with the same route id already exists
    fun insert(serviceRouteDb: ServiceRouteDb) {
        val context = CacheData.getInstance().applicationContext
        val serviceRouteDbDao = AppDatabase.getInstance(context).serviceRouteDbDao()
        var isExist = false
        // runBlocking only returns once its child coroutines are done, so the insert or update
        // launched below has finished before this method returns.
        runBlocking {
            // If route_id is null, the row is neither checked nor written.
            serviceRouteDb.route_id?.let {
                val defered = async(Dispatchers.IO) {
                    serviceRouteDbDao.check(it)
                }
                // The write path depends on this result, so the check is awaited before either
                // write is launched.
                isExist = defered.await()
                if (!isExist) {
                    launch(Dispatchers.IO) {
                        serviceRouteDbDao.insert(serviceRouteDb)
                    }
                } else {
                    launch(Dispatchers.IO) {
                        serviceRouteDbDao.updateServiceRoute(serviceRouteDb)
                    }
                }
            }
        }
    }

    @Throws(InterruptedException::class)
    fun fetchServiceRoute(date: String?): ServiceRouteDb? {
        val context = CacheData.getInstance().applicationContext
        val serviceRouteDbDao = AppDatabase.getInstance(context).serviceRouteDbDao()
        var serviceRoute: ServiceRouteDb? = null

        // A null date skips the query and returns null.
        if (date != null) {
            runBlocking {
                val deffered = async(Dispatchers.IO) {
                    serviceRouteDbDao.fetchServiceRoute(date)
                }
                serviceRoute = deffered.await()
            }
        }
        return serviceRoute
    }

    fun fetchServiceRouteBasedOnRouteId(routeId: String?): ServiceRouteDb? {
        val context = CacheData.getInstance().applicationContext
        val serviceRouteDbDao = AppDatabase.getInstance(context).serviceRouteDbDao()
        var serviceRoute: ServiceRouteDb? = null

        // A null routeId returns null without touching the database.
        if (routeId != null) {
            runBlocking {
                val deffered = async(Dispatchers.IO) {
                    serviceRouteDbDao.fetchServiceRouteBasedOnRouteId(routeId)
                }
                serviceRoute = deffered.await()
            }
        }
        return serviceRoute
    }

    @Throws(InterruptedException::class)
    fun updateServiceRoute(serviceRouteDb: ServiceRouteDb) {
        val context = CacheData.getInstance().applicationContext
        val serviceRouteDbDao = AppDatabase.getInstance(context).serviceRouteDbDao()

        // The launch is still waited on by runBlocking, so the update has completed when this
        // returns.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceRouteDbDao.updateServiceRoute(serviceRouteDb)
            }
        }
    }

    @Throws(InterruptedException::class)
    fun deleteServiceRoute(routeId: String?) {
        val context = CacheData.getInstance().applicationContext
        val serviceRouteDbDao = AppDatabase.getInstance(context).serviceRouteDbDao()
        // A null routeId leaves the table unchanged.
        if (routeId != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    serviceRouteDbDao.deleteServiceRoute(routeId)
                }
            }
        }
    }

    /**
     * Calls the DAO's delete that takes no argument, so the DAO query alone decides which rows are
     * removed.
     */
    fun deleteServiceRoute() {
        val context = CacheData.getInstance().applicationContext
        val serviceRouteDbDao = AppDatabase.getInstance(context).serviceRouteDbDao()
        runBlocking {
            launch(Dispatchers.IO) {
                serviceRouteDbDao.deleteServiceRoute()
            }
        }
    }

}
