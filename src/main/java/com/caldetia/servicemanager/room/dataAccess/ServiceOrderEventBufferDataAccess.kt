/*
 * Reads and writes a local database buffer of service order events through
 * serviceOrderEventBufferDao, fetching the database from the cached application context on every
 * call. Each method runs its DAO call on Dispatchers.IO inside runBlocking, so the caller's thread
 * waits and gets a plain result. fetchPending turns buffered event rows into ServiceOrder objects,
 * and deleteServiceOrderEventBuffer removes one row by its buffer_id.
 */
package com.caldetia.servicemanager.room.dataAccess

import android.content.Context
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderEvent
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderEventBufferDataAccess {

    fun insertEventBuffer(serviceOrderEvent : ServiceOrderEvent) {
        val appContext: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(appContext)
        val eventBufferDao = db.serviceOrderEventBufferDao()

        // runBlocking does not return until its launched child finishes, so the insert is done
        // when this method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                eventBufferDao.insertEventBuffer(serviceOrderEvent)
            }
        }
    }

    fun fetchPending() : ArrayList<ServiceOrder> {
        // Assigned inside the first async block; the mapping step reads it only after that block's
        // await, so it is set before use.
        lateinit var serviceOrderEventList: List<ServiceOrderEvent>
        val appContext: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(appContext)
        val eventBufferDao = db.serviceOrderEventBufferDao()
        val serviceOrderList = ArrayList<ServiceOrder>()

        runBlocking {
            async(Dispatchers.IO) {
                serviceOrderEventList = eventBufferDao.fetchPending()
            }.await().also {
                // Map the buffered events to service orders once they are loaded
                async(Dispatchers.IO) {
                    for (eventBuffer in serviceOrderEventList) {
                        val serviceOrder = ServiceOrder()
                        serviceOrder.buffer_id = eventBuffer.buffer_id
                        serviceOrder.id = eventBuffer.service_order_id.toString()
                        // Nullable text columns become empty strings, so the resulting
                        // ServiceOrder carries no nulls in these fields.
                        serviceOrder.number = eventBuffer.service_order_number ?: ""
                        serviceOrder.event_type_to_server = eventBuffer.event_type_to_server ?: ""
                        serviceOrder.serviceOrderStatus = eventBuffer.event_type ?: ""
                        serviceOrder.notCompletedNotes = eventBuffer.notes ?: ""
                        serviceOrder.lat = eventBuffer.lat
                        serviceOrder.lon = eventBuffer.lon
                        // The stored timestamp is in seconds and is multiplied by 1000 for
                        // milliseconds, so 1700000000 becomes 1700000000000; a null timestamp
                        // becomes 0, the epoch.
                        val sec = eventBuffer.timestamp ?: 0L
                        val calendarNow = Calendar.getInstance()
                        calendarNow.timeInMillis = sec * 1000
                        serviceOrder.timestamp = calendarNow
                        serviceOrder.load_table_id = eventBuffer.load_table_id ?: ""
                        serviceOrder.delayed_reason = eventBuffer.delayed_reason ?: ""
                        serviceOrder.dtdl_order_id = eventBuffer.dtdl_order_id ?: ""
                        serviceOrder.order_return_code = eventBuffer.order_reason_code ?: ""
                        serviceOrder.finished_images_count = eventBuffer.images_counter

                        // Rows are added from an IO coroutine, but both awaits finish before the
                        // return below reads the list.
                        serviceOrderList.add(serviceOrder)
                    }
                }.await()
            }
        }

        return serviceOrderList
    }

    fun pendingCount() : Long {
        var count = 0L
        val appContext: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(appContext)
        val eventBufferDao = db.serviceOrderEventBufferDao()

        runBlocking {
            async(Dispatchers.IO) {
                // The await makes sure count holds the DAO result before it is returned.
                count = eventBufferDao.fetchPendingCount()
            }.await()
        }
        return count
    }

    fun deleteServiceOrderEventBuffer(buffer_id : Int) {
        val appContext: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(appContext)
        val eventBufferDao = db.serviceOrderEventBufferDao()

        // As with the insert, runBlocking waits for the launched delete, so the row is gone when
        // this method returns.
        runBlocking {
            launch(Dispatchers.IO) {
                eventBufferDao.deleteServiceOrderEventBuffer(buffer_id)
            }
        }
    }
}
