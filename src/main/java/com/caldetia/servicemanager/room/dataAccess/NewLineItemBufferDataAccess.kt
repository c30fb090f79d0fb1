/*
 * Buffers service-order line items in a local Room table and reads them back as ServiceOrderItems.
 * Every method gets the DAO through the application context held by CacheData. Each one blocks its
 * caller with runBlocking while the database work runs on Dispatchers.IO, so results and writes
 * are complete when the method returns. Rows are written keyed by their timestamp and read back
 * through fetchPending. Each is then removed by the buffer_id carried on the returned item.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.NewLineItemBuffer
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A stateless singleton: each call resolves the DAO again, so no connection or cache is held
 * between calls.
 */
object NewLineItemBufferDataAccess {
    /**
     * Upserts one buffered line item, using timestamp as the key that decides between updating and
     * inserting. On update, only description, quantity, serial_number, number, amount,
     * pallet_number and category are rewritten. The remaining arguments, such as lat, lon and
     * item_id, take effect only when a new row is inserted.
     */
    fun insertLineItem(
        service_order_id: String?,
        lat: Double,
        lon: Double,
        cal: Calendar,
        item_id: String?,
        description: String?,
        serial_number: String?,
        quantity: Int,
        edit_type: String?,
        number: String?,
        service_order_number: String?,
        volume: String?,
        weight: String?,
        amount: Double,
        setup_time: String?,
        physical_item: String?,
        timestamp: Long,
        pallet_number: String?,
        category: String?
    ) {
        val cd = CacheData.getInstance()
        val context = cd.applicationContext
        val lineItemBufferDao = AppDatabase.getInstance(context).newLineItemBufferDao()

        // runBlocking does not return until the launched child below has finished, so the row is
        // written before insertLineItem returns.
        runBlocking {
            val deferred = async(Dispatchers.IO) {
                lineItemBufferDao.fetchLineItem(timestamp)
            }
            // Only the sign of the lookup result matters: any value above zero takes the update
            // path, and zero takes the insert path.
            var record_count: Long = deferred.await()
            // An existing record with the same timestamp is updated, otherwise a new one is inserted
            launch(Dispatchers.IO){
                if (record_count > 0){
                    lineItemBufferDao.updateLineItem(description, quantity, serial_number, number, amount, timestamp, pallet_number, category)
                }
                else{
                    val lineItemBuffer = NewLineItemBuffer()
                    lineItemBuffer.service_order_id = service_order_id
                    lineItemBuffer.lat = lat
                    lineItemBuffer.lon = lon
                    lineItemBuffer.timestamp = timestamp // in seconds
                    lineItemBuffer.item_id = item_id
                    lineItemBuffer.description = description
                    lineItemBuffer.serial_number = serial_number
                    lineItemBuffer.quantity = quantity
                    lineItemBuffer.edit_type = edit_type
                    lineItemBuffer.number = number
                    lineItemBuffer.service_order_number = service_order_number
                    lineItemBuffer.volume = volume
                    lineItemBuffer.weight = weight
                    lineItemBuffer.amount = amount
                    lineItemBuffer.setup_time = setup_time
                    lineItemBuffer.physical_item = physical_item
                    lineItemBuffer.pallet_number = pallet_number
                    lineItemBuffer.category = category
                    lineItemBufferDao.insertLineItem(lineItemBuffer)
                }
            }
        }
    }

    /**
     * Loads every row the DAO reports as pending and maps each one to a ServiceOrderItems. Its
     * buffer_id is kept so that deleteItem can later remove that exact row.
     */
    @Throws(InterruptedException::class)
    fun fetchPending(): ArrayList<ServiceOrderItems>{
        val cd = CacheData.getInstance()
        val context = cd.applicationContext
        val lineItemBufferDao = AppDatabase.getInstance(context).newLineItemBufferDao()

        val serviceOrderItemsList = ArrayList<ServiceOrderItems>()
        runBlocking {
            val deferred = async(Dispatchers.IO) {
                lineItemBufferDao.fetchPending()
            }
            val lineItemsBufferList: List<NewLineItemBuffer> = deferred.await()

            val mapping = async(Dispatchers.IO) {
                for (i in lineItemsBufferList){
                    val serviceOrderItems = ServiceOrderItems()
                    serviceOrderItems.buffer_id = i.buffer_id
                    serviceOrderItems.order_id = i.service_order_id
                    serviceOrderItems.lat = i.lat
                    serviceOrderItems.lon = i.lon
                    // A missing timestamp falls back to 0, which maps to the epoch instead of
                    // throwing.
                    val serverTS = i.timestamp?:0
                    val cal = Calendar.getInstance()
                    // The stored value is in seconds and Calendar expects milliseconds, so it is
                    // scaled by 1000 as a Long. For example, 90 becomes 90000 ms.
                    cal.timeInMillis = serverTS * 1000
                    serviceOrderItems.timestamp = cal
                    serviceOrderItems.item_id = i.item_id
                    serviceOrderItems.description = i.description
                    serviceOrderItems.serial_number = i.serial_number
                    serviceOrderItems.quantity = i.quantity
                    serviceOrderItems.edit_type = i.edit_type
                    serviceOrderItems.number = i.number
                    serviceOrderItems.service_order_number = i.service_order_number
                    serviceOrderItems.amount = i.amount
                    serviceOrderItems.pallet_number = i.pallet_number
                    serviceOrderItems.category = i.category
                    serviceOrderItemsList.add(serviceOrderItems)
                }
            }

            // The list is filled inside mapping, and awaiting it here means it is complete before it
            // is returned. With nothing pending, the result is an empty list.
            mapping.await()
        }
        return serviceOrderItemsList
    }

    /**
     * Removes the buffered row whose buffer_id matches the given item. runBlocking waits for the
     * launched delete, so the row is gone when the call returns.
     */
    @Throws(InterruptedException::class)
    fun deleteItem(serviceOrderItem: ServiceOrderItems) {
        val cd = CacheData.getInstance()
        val context = cd.applicationContext
        val lineItemBufferDao = AppDatabase.getInstance(context).newLineItemBufferDao()

        runBlocking {
            launch(Dispatchers.IO){
                lineItemBufferDao.deleteItem(serviceOrderItem.buffer_id)
            }
        }
    }

    /**
     * Returns the DAO's pending count while blocking the caller until the query completes.
     */
    fun pendingCount(): Long {
        val cd = CacheData.getInstance()
        val context = cd.applicationContext
        val lineItemBufferDao = AppDatabase.getInstance(context).newLineItemBufferDao()
        // The initial 0 is always overwritten inside runBlocking before the return, because the
        // await completes first.
        var count_records : Long = 0

        runBlocking {
            val deferred = async(Dispatchers.IO) {
                lineItemBufferDao.fetchPendingCount()
            }
            count_records = deferred.await()
        }
        return count_records
    }
}
