/*
 * Keeps rendered services of service orders in a local Room buffer table and converts between
 * ServiceOrderService models and ServiceOrderServicesRenderedBuffer rows. Each function gets the
 * database singleton from the application context and runs its DAO work on the IO dispatcher
 * inside runBlocking, so the calling thread waits until the work ends. Rows store the timestamp in
 * whole seconds, while models carry a millisecond Calendar. Models read back by fetchPending carry
 * buffer_id, which updateServiceOrderService and deleteServiceOrderServiceBuffer then use to
 * address the same row.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.ServiceOrderService
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderServicesRenderedBuffer
import java.util.Calendar
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderServicesRenderedBufferDataAccess {

    /**
     * Builds a new row from the arguments without setting buffer_id, so the row's id comes from
     * the entity or the database. runBlocking returns only after the launched insert completes.
     */
    fun insertServicesRendered(
        service_order_id: String?,
        service_order_number: String?,
        servicesStr: String?,
        lat: Double,
        lon: Double,
        cal: Calendar,
        servicesDetailsStr: String?,
        load_table_id: String?,
        dtdl_order_id: String?
    ) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dao = db.serviceOrderServicesRenderedBufferDao()
        runBlocking {
            launch(IO) {
                // Timestamp is stored in seconds
                val serviceOrderServicesRenderedBuffer = ServiceOrderServicesRenderedBuffer()
                serviceOrderServicesRenderedBuffer.service_order_id = service_order_id
                serviceOrderServicesRenderedBuffer.service_order_number = service_order_number
                serviceOrderServicesRenderedBuffer.items_list_str = servicesStr
                serviceOrderServicesRenderedBuffer.lat = lat
                serviceOrderServicesRenderedBuffer.lon = lon
                // Integer division drops the milliseconds: 1700000123456 ms is stored as
                // 1700000123, and fetchPending later restores it as 1700000123000.
                serviceOrderServicesRenderedBuffer.timestamp = cal.timeInMillis / 1000
                serviceOrderServicesRenderedBuffer.items_details_str = servicesDetailsStr
                serviceOrderServicesRenderedBuffer.load_table_id = load_table_id
                serviceOrderServicesRenderedBuffer.dtdl_order_id = dtdl_order_id
                dao.insertServicesRendered(
                    serviceOrderServicesRenderedBuffer
                )
            }
        }
    }

    fun updateServiceOrderService(serviceOrderService: ServiceOrderService) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dao = db.serviceOrderServicesRenderedBufferDao()

        runBlocking {
            // Loads the existing row by the model's buffer_id on IO; await hands the row, or null,
            // back to the blocking coroutine.
            val serviceOrderServicesRenderedBuffer = async(IO) {
                return@async dao.fetchServiceOrderService(serviceOrderService.buffer_id)
            }.await()
            // When no row matches buffer_id, nothing is written and the call returns without
            // signalling it.
            if (serviceOrderServicesRenderedBuffer != null) {
                // Writes back the same buffer_id used for the lookup, so the update targets the
                // row just read.
                serviceOrderServicesRenderedBuffer.buffer_id = serviceOrderService.buffer_id
                serviceOrderServicesRenderedBuffer.service_order_id =
                    serviceOrderService.service_order_id
                serviceOrderServicesRenderedBuffer.service_order_number =
                    serviceOrderService.service_order_number
                serviceOrderServicesRenderedBuffer.items_list_str =
                    serviceOrderService.servicesStr
                serviceOrderServicesRenderedBuffer.lat = serviceOrderService.lat
                serviceOrderServicesRenderedBuffer.lon = serviceOrderService.lon
                // A null model timestamp is stored as 0 seconds.
                serviceOrderServicesRenderedBuffer.timestamp =
                    (serviceOrderService.timestamp?.timeInMillis ?: 0) / 1000
                serviceOrderServicesRenderedBuffer.items_details_str =
                    serviceOrderService.servicesDetailsStr
                serviceOrderServicesRenderedBuffer.load_table_id = serviceOrderService.load_table_id
                serviceOrderServicesRenderedBuffer.dtdl_order_id = serviceOrderService.dtdl_order_id
                dao.updateServiceOrderService(
                    serviceOrderServicesRenderedBuffer
                )
            }
        }
    }

    /**
     * Returns models for the rows that the DAO's fetchPending query yields, or an empty list when
     * there are none.
     */
    fun fetchPending(): ArrayList<ServiceOrderService> {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dao = db.serviceOrderServicesRenderedBufferDao()
        val serviceOrderServicesList = ArrayList<ServiceOrderService>()
        runBlocking {
            val serviceOrderServicesRenderedBufferList = async(IO) {
                return@async dao.fetchPending()
            }.await()
            // The conversion runs in one IO coroutine, and await makes sure the list is complete
            // before it is returned.
            async(IO) {
                for (serviceOrderServicesRenderedBuffer in serviceOrderServicesRenderedBufferList) {
                    val serviceOrderService = ServiceOrderService()
                    serviceOrderService.buffer_id = serviceOrderServicesRenderedBuffer.buffer_id
                    serviceOrderService.service_order_id =
                        serviceOrderServicesRenderedBuffer.service_order_id
                    serviceOrderService.service_order_number =
                        serviceOrderServicesRenderedBuffer.service_order_number
                    serviceOrderService.servicesStr =
                        serviceOrderServicesRenderedBuffer.items_list_str
                    serviceOrderService.lat = serviceOrderServicesRenderedBuffer.lat
                    serviceOrderService.lon = serviceOrderServicesRenderedBuffer.lon
                    serviceOrderService.servicesDetailsStr =
                        serviceOrderServicesRenderedBuffer.items_details_str
                    serviceOrderService.load_table_id =
                        serviceOrderServicesRenderedBuffer.load_table_id
                    serviceOrderService.dtdl_order_id =
                        serviceOrderServicesRenderedBuffer.dtdl_order_id
                    // A fresh Calendar is created and its time is then overwritten with the stored
                    // seconds times 1000, so a null stored timestamp becomes epoch 0.
                    serviceOrderService.timestamp = Calendar.getInstance()
                    serviceOrderService.timestamp?.timeInMillis =
                        serviceOrderServicesRenderedBuffer.timestamp?.times(1000) ?: 0
                    serviceOrderServicesList.add(serviceOrderService)
                }
            }.await()
        }
        return serviceOrderServicesList
    }

    /**
     * Declares InterruptedException so that Java callers see the checked exception that a blocking
     * call on an interrupted thread can raise.
     */
    @Throws(InterruptedException::class)
    fun deleteServiceOrderServiceBuffer(serviceOrderService: ServiceOrderService) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dao = db.serviceOrderServicesRenderedBufferDao()
        runBlocking {
            // Deletes only by buffer_id, so the model must come from fetchPending or otherwise
            // carry the row's id; runBlocking returns after the delete finishes.
            launch(IO) {
                // Delete the buffered item
                dao.deleteServiceOrderServiceBuffer(serviceOrderService.buffer_id)
            }
        }
    }

}
