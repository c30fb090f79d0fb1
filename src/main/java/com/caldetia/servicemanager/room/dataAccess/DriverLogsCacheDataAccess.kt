/*
 * Reads, writes and deletes cached driver logs keyed by date, through the Room DAO obtained from
 * the app database on each call. Every method wraps its DAO work in runBlocking with IO-dispatched
 * coroutines, so the caller's thread stays blocked until the database work finishes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao
import com.caldetia.servicemanager.room.entity.DriverLogsCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DriverLogsCacheDataAccess {

    fun saveDriverLogsInCache(driverLogsCache: DriverLogsCache){
        val context = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(context)
        val driverLogsCacheDao: DriverLogsCacheDao = db.driverLogsCacheDao()

        var cache: DriverLogsCache? = null
        // runBlocking also waits for the launched child, so the write is complete when this method
        // returns.
        runBlocking {
            // A null date skips the lookup and leaves cache null, which sends the entry down the
            // insert path.
            cache = async(Dispatchers.IO) { driverLogsCache.date?.let { driverLogsCacheDao.fetchDriverLogCache(it) } }.await()

            launch(Dispatchers.IO) {
                // Update the logs of an existing entry for this date, otherwise insert a new one
                if (cache != null) {
                    // When logs is null, nothing is written and the existing entry stays
                    // unchanged.
                    driverLogsCache.date?.let { it1 -> driverLogsCache.logs?.let { it2 -> driverLogsCacheDao.updateDriverLogsCache(
                        it2, it1
                    ) } }
                } else {
                    driverLogsCacheDao.insertDriverLogsCache(driverLogsCache)
                }
            }
        }
    }

    fun getDriverLogs(date: String?): DriverLogsCache?{
        val context = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(context)
        val driverLogsCacheDao: DriverLogsCacheDao = db.driverLogsCacheDao()

        var cache: DriverLogsCache? = null
        // A null date returns null without querying the database.
        date?.let {
            runBlocking {
                cache = async(Dispatchers.IO) { driverLogsCacheDao.fetchDriverLogCache(date) }.await()
            }
        }
        return cache
    }

    @Throws(InterruptedException::class)
    fun deleteDriverLogs(driverLogsCache: DriverLogsCache){
        val context = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(context)
        val driverLogsCacheDao: DriverLogsCacheDao = db.driverLogsCacheDao()

        runBlocking {
            launch(Dispatchers.IO) {
                // A null date deletes nothing.
                driverLogsCache.date?.let {
                    driverLogsCacheDao.deleteDriverLogs(it)
                }
            }
        }
    }
}
