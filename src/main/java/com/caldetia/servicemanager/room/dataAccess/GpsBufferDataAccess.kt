/*
 * Wraps the GPS buffer DAO in blocking calls. Each method gets the database through the
 * application context held by CacheData, runs one DAO call on Dispatchers.IO, and blocks the
 * caller until that call finishes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.GpsBufferDao
import com.caldetia.servicemanager.room.entity.GpsBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object GpsBufferDataAccess {
    fun insertGps(gpsBuffer: GpsBuffer):Long{
        val context = CacheData.instance.applicationContext
        val dao: GpsBufferDao =  AppDatabase.getInstance(context).gpsBufferDao()

        // runBlocking waits for the IO-dispatched async and returns its value, the Long that the
        // DAO insert yields.
        return  runBlocking {
            async(Dispatchers.IO){
                dao.insertGps(gpsBuffer)
            }.await()
        }
    }

    fun fetchPending():List<GpsBuffer>{
        val context = CacheData.instance.applicationContext
        val dao: GpsBufferDao =  AppDatabase.getInstance(context).gpsBufferDao()

        return  runBlocking {
            async(Dispatchers.IO){
                dao.fetchPending()
            }.await()
        }
    }

    fun deleteGpsBuffer(bufferId:Int){

        val context = CacheData.instance.applicationContext
        val dao: GpsBufferDao =  AppDatabase.getInstance(context).gpsBufferDao()
        // runBlocking returns only after its launched child finishes, so the delete has completed
        // when this method returns.
        runBlocking {
            launch(Dispatchers.IO){
                dao.deleteGpsBuffer(bufferId)
            }
        }
    }
}
