/*
 * Wraps the Room DAO for velocity business flags in blocking calls, so synchronous callers can
 * insert, read, update and delete rows. Each method gets the DAO from the database singleton built
 * on the cached application context. It then runs the query on the IO dispatcher inside
 * runBlocking, which returns only after the launched or awaited work finishes. No state is kept
 * between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.VelocityBusinessFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object VelocityBusinessFlagsDataAccess {

    fun insertRoute(velocityBusinessFlags: VelocityBusinessFlags) {
        val velocityBusinessFlagsDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).velocityBusinessFlagsDao()
        // runBlocking waits for its child launch to complete, so the row is written by the time
        // insertRoute returns, and the calling thread stays blocked until then.
        runBlocking {
            launch(Dispatchers.IO) {
                velocityBusinessFlagsDao.insertRoute(velocityBusinessFlags)
            }
        }
    }

    fun getByRouteId(routeId: String?, businessHostURL: String?): String? {
        val velocityBusinessFlagsDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).velocityBusinessFlagsDao()
        var velocityBusinessFlag: String? = null
        // If either key is null, no query runs and the method returns null.
        if (routeId != null && businessHostURL != null) {
            runBlocking {
                // await suspends until the DAO lookup finishes, and its result leaves the
                // coroutine through the captured variable.
                val camelCaseFlags = async(Dispatchers.IO) {
                    velocityBusinessFlagsDao.getByRouteId(routeId, businessHostURL)
                }.await()

                velocityBusinessFlag = camelCaseFlags
            }
        }

        return velocityBusinessFlag
    }

    fun updateRoute(velocityBusinessFlags: VelocityBusinessFlags) {
        val velocityBusinessFlagsDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).velocityBusinessFlagsDao()
        runBlocking {
            launch(Dispatchers.IO) {
                velocityBusinessFlagsDao.updateRoute(velocityBusinessFlags)
            }
        }
    }

    fun deleteAll() {
        val velocityBusinessFlagsDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).velocityBusinessFlagsDao()
        runBlocking {
            launch(Dispatchers.IO) {
                velocityBusinessFlagsDao.deleteAll()
            }
        }
    }

    fun deleteByRouteId(routeId: String?, businessHostURL: String?) {
        val velocityBusinessFlagsDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).velocityBusinessFlagsDao()
        // A null key makes this call do nothing.
        if (routeId != null && businessHostURL != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    velocityBusinessFlagsDao.deleteByRouteId(routeId, businessHostURL)
                }
            }
        }
    }
}
