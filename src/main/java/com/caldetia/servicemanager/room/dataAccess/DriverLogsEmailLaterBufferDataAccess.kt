/*
 * Saves, fetches pending, and deletes by email DriverLogsEmailLaterBuffer rows through the Room
 * DAO, running each DAO call on Dispatchers.IO while runBlocking holds the calling thread until it
 * ends. Each function gets the DAO again from the AppDatabase instance, so the object keeps no
 * state of its own and needs no call order.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao
import com.caldetia.servicemanager.room.entity.DriverLogsEmailLaterBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DriverLogsEmailLaterBufferDataAccess {
    fun saveDriverLogsEmailLaterInBuffer(driverLogsEmailLaterBuffer: DriverLogsEmailLaterBuffer) {
        val driverLogsEmailLaterBufferDao: DriverLogsEmailLaterBufferDao = AppDatabase.getInstance(CacheData.instance.applicationContext).driverLogsEmailLaterBufferDao()
        // runBlocking waits for its launched IO child, so the save has finished when this function
        // returns.
        runBlocking {
            launch(Dispatchers.IO) {
                driverLogsEmailLaterBufferDao.saveDriverLogsEmailLaterInBuffer(driverLogsEmailLaterBuffer)
            }
        }
    }
    fun fetchPendingDriverLogsEmailLater(): ArrayList<DriverLogsEmailLaterBuffer>{
        val driverLogsEmailLaterBufferDao: DriverLogsEmailLaterBufferDao=AppDatabase.getInstance(CacheData.instance.applicationContext).driverLogsEmailLaterBufferDao()
        lateinit var driverLogsEmailLaterBufferList: List<DriverLogsEmailLaterBuffer>
        runBlocking {
            val defered = async (Dispatchers.IO){
                driverLogsEmailLaterBufferDao.fetchPendingDriverLogsEmailLater()
            }
            // await suspends inside runBlocking until the IO query returns, so the lateinit list
            // is set before the return reads it.
            driverLogsEmailLaterBufferList = defered.await()
        }
        return driverLogsEmailLaterBufferList as ArrayList<DriverLogsEmailLaterBuffer>
    }
    fun deleteDriverLogsEmailLaterBuffer(email: String?){
        val driverLogsEmailLaterBufferDao: DriverLogsEmailLaterBufferDao=AppDatabase.getInstance(CacheData.instance.applicationContext).driverLogsEmailLaterBufferDao()
        // With a null email no DAO call is made.
        if (email!=null){
            runBlocking {
                launch(Dispatchers.IO) {
                    driverLogsEmailLaterBufferDao.deleteDriverLogsEmailLaterBuffer(email)
                }
            }
        }
    }
}
