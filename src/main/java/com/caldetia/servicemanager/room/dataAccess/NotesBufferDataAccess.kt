/*
 * Wraps the service-order note buffer DAO in blocking functions. Each function gets the database
 * through the cached application context and runs one DAO call on the IO dispatcher inside
 * runBlocking. It returns only after that call finishes, so the calling thread waits for the
 * database work.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderNote
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object NotesBufferDataAccess {
    fun insertNotesBuffer(serviceOrderNote: ServiceOrderNote) {
        val context = CacheData.getInstance().applicationContext
        val serviceOrderNoteBufferDao = AppDatabase.getInstance(context)
            .serviceOrderNoteBufferDao()

        // runBlocking waits for its launched child, so the note is stored by the time this
        // returns, and an exception from the DAO reaches the caller.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderNoteBufferDao.insert(serviceOrderNote)
            }
        }
    }

    fun fetchServiceOrder(orderId: String?): List<ServiceOrderNote> {
        val context = CacheData.getInstance().applicationContext
        val serviceOrderNoteBufferDao = AppDatabase.getInstance(context)
            .serviceOrderNoteBufferDao()

        var serviceOrderNotesBufferList: List<ServiceOrderNote> = ArrayList()

        // With a null orderId the empty list is returned.
        if (orderId != null) {
            // async on IO with an immediate await blocks the caller until the DAO returns that
            // order's buffered notes.
            runBlocking {
                val serviceOrderTempNoteList = async(Dispatchers.IO) {
                    serviceOrderNoteBufferDao.fetchServiceOrder(orderId)
                }
                serviceOrderNotesBufferList = serviceOrderTempNoteList.await()
            }
        }

        return serviceOrderNotesBufferList
    }

    fun fetchPendingNotes(): List<ServiceOrderNote> {

        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderNoteBufferDao()

        // The value is assigned inside runBlocking before the return reads it; if the DAO throws,
        // the exception leaves the function before the uninitialized value is read.
        lateinit var serviceOrderNotesBufferList: List<ServiceOrderNote>

        runBlocking {
            serviceOrderNotesBufferList = async(Dispatchers.IO) {
                dao.fetchPending()
            }.await()
        }

        return serviceOrderNotesBufferList
    }

    fun fetchPendingCount(): Long {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).serviceOrderNoteBufferDao()

        // Zero is only the starting value; the DAO's count always replaces it before the return.
        var count : Long = 0

        runBlocking {
            count = async(Dispatchers.IO) {
                dao.fetchPendingCount()
            }.await()
        }

        return count
    }

    fun deleteServiceOrderNote(buffer_id: Int) {
        val context = CacheData.getInstance().applicationContext
        val serviceOrderNoteBufferDao = AppDatabase.getInstance(context)
            .serviceOrderNoteBufferDao()

        // As with insert, runBlocking returns only after the delete for this buffer_id has
        // finished.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderNoteBufferDao.deleteServiceOrderNotesBuffer(buffer_id)
            }
        }
    }
}
