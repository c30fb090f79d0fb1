/*
 * Wraps the event status buffer DAO in blocking calls: each method gets the DAO from the app
 * database via the cached application context and runs the call on Dispatchers.IO inside
 * runBlocking, so the calling thread waits for the database work and receives plain values.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.EventStatusBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object EventStatusBufferDataAccess {
    fun insertEventStatusBuffer(eventStatusBuffer: EventStatusBuffer) {
        val eventStatusBufferDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).eventStatusBufferDao()
        // runBlocking returns only after the launched child finishes, so the insert is done when
        // this method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                eventStatusBufferDao.insertEventStatusBuffer(
                    eventStatusBuffer
                )
            }
        }
    }

    fun fetchPendingEventStatusBuffer():List<EventStatusBuffer> {
        val eventStatusBufferDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).eventStatusBufferDao()
        return runBlocking {
            // Awaiting immediately makes this act like a switch to the IO dispatcher whose result
            // is returned directly.
            val result = async(Dispatchers.IO) {
                eventStatusBufferDao.fetchPendingEventStatusBuffer()
            }.await()
            result
        }
    }

    fun fetchEventStatusBufferByEventId(event_id: String): EventStatusBuffer? {
        val eventStatusBufferDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).eventStatusBufferDao()
        return runBlocking {
            // A null from the DAO is passed back unchanged.
            val result = async(Dispatchers.IO) {
                eventStatusBufferDao.fetchEventStatusBufferByEventId(
                    event_id
                )
            }.await()
            result
        }
    }

    fun deleteEventStatusBuffer(id: Int) {
        val eventStatusBufferDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).eventStatusBufferDao()
        runBlocking {
            // The delete has likewise completed before this method returns, since runBlocking
            // waits for its child job.
            launch(Dispatchers.IO) {
                eventStatusBufferDao.deleteEventStatusBuffer(
                    id
                )
            }
        }
    }
}
