/*
 * Wraps the track-service buffer DAO in blocking calls. Each method gets the application context
 * from CacheData, then the AppDatabase instance and its trackServiceBufferDao, and runs one DAO
 * call on Dispatchers.IO inside runBlocking. The calling thread waits until that database work
 * ends, and any exception it throws is rethrown to the caller.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.TrackServiceBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds no state, so the database and DAO are looked up again on every call.
 */
object TrackServiceBufferDataAccess {

    fun insertTrackService(trackServiceBuffer: TrackServiceBuffer){
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val trackService = db.trackServiceBufferDao()
        // runBlocking waits for its launched child, so the row is written before this method
        // returns.
        runBlocking {
            launch(Dispatchers.IO) {
                trackService.insertTrackService(trackServiceBuffer)
            }
        }
    }

    fun fetchPendingCount() : Long{
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val trackService = db.trackServiceBufferDao()
        // Only a starting value: if the query fails, await throws and this 0 is never returned.
        var count = 0L
        runBlocking {
            val defered = async(Dispatchers.IO) {
                trackService.fetchPendingCount()
            }
            count = defered.await()
        }
        return count
    }

    fun fetchPending() : List<TrackServiceBuffer>{
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val trackService = db.trackServiceBufferDao()
        var trackServiceList: List<TrackServiceBuffer>? = null
        runBlocking {
            val defered = async(Dispatchers.IO) {
                trackService.fetchPending()
            }
            trackServiceList = defered.await()
        }
        // runBlocking only returns after the list has been assigned
        return trackServiceList!!
    }

    fun deleteTrackServiceBuffer(trackServiceBuffer: TrackServiceBuffer){
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val trackService = db.trackServiceBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                // Only buffer_id is passed, so the row is matched by that id rather than by the
                // whole entity.
                trackService.deleteTrackServiceBuffer(trackServiceBuffer.buffer_id)
            }
        }
    }

    fun deleteAllTrackServiceBuffer(){
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val trackService = db.trackServiceBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                // Calls the DAO's no-argument delete overload, which is separate from the id-based
                // one used above.
                trackService.deleteTrackServiceBuffer()
            }
        }
    }

}
