/*
 * Wraps the route event buffer DAO in blocking calls for callers outside coroutines. Each method
 * gets the DAO through the CacheData application context and AppDatabase, then runs the DAO call
 * on Dispatchers.IO inside runBlocking, so the calling thread waits for the database work. Reads
 * return the awaited result; writes return nothing.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.RouteEventBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object RouteEventBufferDataAccess {

    fun insertInstantMessage(routeEventBuffer: RouteEventBuffer) {
        val context=CacheData.getInstance().applicationContext
        val routeEventBufferdao= AppDatabase.getInstance(context).routeEventBufferDao()
        // runBlocking returns only after its launched IO child completes, so the insert has
        // finished when this method returns.
        runBlocking {
            launch(Dispatchers.IO){
                routeEventBufferdao.insertRouteEvent(routeEventBuffer)
            }
        }
    }

    fun pendingCount():Long{
        val context=CacheData.getInstance().applicationContext
        val routeEventBufferdao= AppDatabase.getInstance(context).routeEventBufferDao()
        var pendingCount=0L;
        // The awaited count replaces the 0L start; if the DAO throws, the exception leaves
        // runBlocking instead.
        runBlocking {
            val defered = async(Dispatchers.IO){
                routeEventBufferdao.fetchPendingCount()
            }
            pendingCount = defered.await()
        }
        return pendingCount;
    }
    fun deleteInstantMessage(id:Int){
        val context=CacheData.getInstance().applicationContext
        val routeEventBufferdao= AppDatabase.getInstance(context).routeEventBufferDao()
        runBlocking {
            launch(Dispatchers.IO){
                routeEventBufferdao.deleteRouteEventBuffer(id)
            }
        }
    }

    fun fetchPending(): List<RouteEventBuffer> {
        val context = CacheData.getInstance().applicationContext
        val routeEventBufferdao = AppDatabase.getInstance(context).routeEventBufferDao()
        // Assigned inside runBlocking before it returns, so the lateinit read below is set unless
        // the DAO call throws.
        lateinit var instantMessageBufferList: List<RouteEventBuffer>
        runBlocking {
            val defered = async(Dispatchers.IO) {
                routeEventBufferdao.fetchPending()
            }
            instantMessageBufferList = defered.await()
        }
        return instantMessageBufferList;
    }
}
