/*
 * Wraps the instant message buffer DAO in blocking calls, so callers without coroutines can
 * insert, count, delete and list buffered messages. Each method gets the DAO from the database
 * singleton, runs the query on the IO dispatcher and blocks the calling thread until it finishes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.InstantMessageBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object InstantMessageBufferDataAccess {

    fun insertInstantMessage(instantMessageBuffer: InstantMessageBuffer) {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageBufferDao()
        // runBlocking returns only after its launched child completes, so the insert has finished
        // when this method returns.
        runBlocking {
            launch (Dispatchers.IO) {
                dao.insertInstantMessageBuffer(instantMessageBuffer)
            }
        }
    }

    fun pendingCount(): Long {
        var value: Long = 0

        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageBufferDao()
        runBlocking {
            // The await result is assigned inside runBlocking, so value holds the count before it
            // is returned.
            value = async (Dispatchers.IO) {
                return@async dao.fetchPendingCount()
            }.await()
        }

        return value
    }

    fun deleteInstantMessage(id: Int) {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageBufferDao()
        runBlocking {
            launch (Dispatchers.IO) {
                dao.deleteInstantMessageBuffer(id)
            }
        }
    }

    fun fetchPending(): List<InstantMessageBuffer> {
        // This is read only after runBlocking returns, by which point the awaited query has
        // assigned it.
        lateinit var instantMessageBufferList: List<InstantMessageBuffer>

        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageBufferDao()
        runBlocking {
            instantMessageBufferList = async(Dispatchers.IO) {
                return@async dao.fetchPending()
            }.await()
        }

        return instantMessageBufferList

    }

}
