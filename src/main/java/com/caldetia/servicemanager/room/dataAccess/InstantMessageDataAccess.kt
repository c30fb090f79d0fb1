package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.InstantMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object InstantMessageDataAccess {

    fun insertInstantMessage(instantMessage: InstantMessage) {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()
        var existCount = 0
        // The duplicate check runs only when timestamp, messageId and content are all non-null;
        // otherwise existCount stays 0 and the message is always inserted.
        instantMessage.timestamp?.let{millis->
            if(instantMessage.messageId != null && instantMessage.content != null) {
                // Content is trimmed only for this lookup; the message handed to the DAO keeps its
                // content as given.
                existCount = getExistingRecordCount(millis, instantMessage.content!!.trim(),instantMessage.messageId!!)
            }
        }
        // runBlocking waits for its launched child, so this returns only after the insert finishes
        // on the IO dispatcher, blocking the calling thread meanwhile.
        runBlocking {
            // Only insert when no matching message is stored yet
            if(existCount == 0) {
                launch(Dispatchers.IO) {
                    dao.insertInstantMessage(instantMessage)
                }
            }
        }
    }

    fun pendingCount(): Long {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()

        // The caller blocks until the IO query returns the count.
        return runBlocking {
            async(Dispatchers.IO) {
                dao.fetchPendingCount()
            }.await()
        }
    }

    fun deleteInstantMessage(id: Int) {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()
        runBlocking {
            launch(Dispatchers.IO)
            {
                dao.deleteInstantMessage(id)
            }
        }
    }

    fun deleteInstantMessages() {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()
        runBlocking {
            launch(Dispatchers.IO)
            {
                dao.deleteInstantMessages()
            }
        }
    }

    fun fetchInstantMessages(
        startDay: Long?,
        endDay: Long?
    ): List<InstantMessage> {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()

        return runBlocking {
            async(Dispatchers.IO) {
                dao.fetchInstantMessages(startDay, endDay)
            }.await()
        }
    }

    /**
     * Overload of the no-argument delete; here both bounds are non-null, unlike in
     * fetchInstantMessages.
     */
    fun deleteInstantMessages(startDay: Long, endDay: Long) {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()
        runBlocking {
            launch(Dispatchers.IO)
            {
                dao.deleteInstantMessages(startDay, endDay)
            }
        }
    }

    /**
     * insertInstantMessage passes content already trimmed.
     */
    fun getExistingRecordCount(timestamp: Long, content: String, messageId: String): Int {
        val dao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).instantMessageDao()
        return runBlocking {
            async(Dispatchers.IO) {
                dao.getExistingRecordCount(timestamp, content, messageId)
            }.await()
        }
    }
}
