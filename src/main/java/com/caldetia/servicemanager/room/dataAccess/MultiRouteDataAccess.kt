/*
 * Gives blocking access to the MultiRoute table through MultiRouteDao, looked up on every call
 * from AppDatabase.getInstance with the application context held by CacheData. Each method runs
 * its DAO call inside runBlocking, so the calling thread waits until the call finishes and then
 * gets the DAO's result back. The fetch methods return the DAO's list as an ArrayList or a
 * nullable single row. The delete methods start their work on Dispatchers.IO but still return only
 * after it ends.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object MultiRouteDataAccess {
    fun insertMultiRoute(multiRoute: MultiRoute): Long {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        // The caller's thread blocks here, and the DAO's Long result is returned unchanged.
        return runBlocking {
            dao.insertMultiRoute(multiRoute)
        }
    }

    fun fetchAll(): ArrayList<MultiRoute> {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        return runBlocking {
            // The DAO's list is returned as an ArrayList, so callers get a mutable list type.
            dao.fetchRoutes() as ArrayList<MultiRoute>
        }
    }

    fun fetchAllByDate(date: String): ArrayList<MultiRoute> {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        return runBlocking {
            dao.fetchRoutesByDate(date) as ArrayList<MultiRoute>
        }
    }

    /**
     * The range starts at the calendar's own time, not at midnight. A calendar at 09:30 therefore
     * covers 09:30 to the day's end.
     */
    fun fetchAllRoutesBtwDates(date: Calendar): ArrayList<MultiRoute> {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        // Range in epoch seconds from the given time to the last second of that day
        val startTimestamp = (date.timeInMillis / 1000)
        // Integer division drops the milliseconds. For example, 1_700_000_000_999 ms becomes
        // 1_700_000_000 s. Subtracting one keeps the second that Utils.getDayEnd returns out of
        // the range.
        val endTimeStamp = (Utils.getDayEnd(date).timeInMillis / 1000) - 1
        return runBlocking {
            dao.fetchAllRoutesBtwDates(startTimestamp, endTimeStamp) as ArrayList<MultiRoute>
        }
    }

    fun fetchRouteByRouteId(routeId: String): MultiRoute? {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        return runBlocking {
            dao.fetchRouteByRouteId(routeId)
        }
    }

    /**
     * Returns one matching row or null, as the DAO gives it.
     */
    fun fetchSchedulesRouteByRouteDate(
        routeDate: String,
        route_status: String
    ): MultiRoute? {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        return runBlocking {
            dao.fetchSchedulesRouteByRouteDate(routeDate, route_status)
        }
    }

    /**
     * The timestamp is passed to the DAO unchanged, so it must be in the unit the query expects.
     */
    fun fetchSchedulesRouteByRouteBtwDates(currentTimestamp: Long,
                                            route_status: String): MultiRoute? {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        return runBlocking {
            dao.fetchSchedulesRouteByRouteBtwDates(currentTimestamp, route_status)
        }
    }

    fun updateMultiRoute(multiRoute: MultiRoute): Int {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        return runBlocking {
            // Returns the DAO's Int result for the update unchanged.
            dao.updateMultiRoute(multiRoute)
        }
    }

    fun deleteAll() {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        runBlocking {
            // runBlocking waits for its launched child, so the delete has finished on an IO thread
            // before this method returns.
            this.launch(Dispatchers.IO) {
                dao.deleteAll()
            }
        }
    }

    fun deleteByDate(date: String) {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        runBlocking {
            this.launch(Dispatchers.IO) {
                dao.deleteByDate(date)
            }
        }
    }

    fun deleteByRouteId(routeId: String) {
        val dao: MultiRouteDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).multiRouteDao()
        runBlocking {
            this.launch(Dispatchers.IO) {
                dao.deleteByRouteId(routeId)
            }
        }
    }

}
