/*
 * Wraps the mobile stop delay option DAO in blocking calls. Each method gets the database from the
 * application context held by CacheData, runs one DAO call on Dispatchers.IO inside runBlocking,
 * and holds the calling thread until it finishes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object MobileStopDelayOptionDbDataAccess {

    /**
     * Returns the Long id that the DAO's insert produces.
     */
    fun insertMobileStopDelayOptions(mobileStopDelayOptionDb: MobileStopDelayOptionDb):Long {
        val db = AppDatabase.getInstance(CacheData.instance.applicationContext)
        val mobileStopDelayOptionDbDao = db.mobileStopDelayOptionDbDao()

        var id = 0L
        runBlocking {
            val result = async(Dispatchers.IO) {
                mobileStopDelayOptionDbDao.insertMobileStopDelayOptions(mobileStopDelayOptionDb)
            }
            id = result.await()
        }
        return id
    }
    fun fetchAll():ArrayList<MobileStopDelayOptionDb>{
        val db = AppDatabase.getInstance(CacheData.instance.applicationContext)
        val mobileStopDelayOptionDbDao = db.mobileStopDelayOptionDbDao()

        var list:ArrayList<MobileStopDelayOptionDb>
        runBlocking {
            val result = async(Dispatchers.IO) {
                mobileStopDelayOptionDbDao.fetchAll()
            }
            // The cast needs the DAO's list to be an ArrayList at runtime, or a ClassCastException
            // is thrown.
            list = result.await() as ArrayList<MobileStopDelayOptionDb>
        }
        return list
    }
    fun deleteAllMobileDelayOptions() {
        val db = AppDatabase.getInstance(CacheData.instance.applicationContext)
        val mobileStopDelayOptionDbDao = db.mobileStopDelayOptionDbDao()
        // runBlocking waits for the launched child, so the delete has finished, or its exception
        // has propagated, before this method returns.
        runBlocking {
            launch (Dispatchers.IO){
                mobileStopDelayOptionDbDao.deleteAllMobileDelayOptions()
            }
        }
    }

}
