/*
 * Keeps a Room table of checklist reload entries, looked up by service order number and item id,
 * and offers blocking calls to insert or update, fetch and delete them. Each method gets the
 * database through the application context held by CacheData. It then runs the DAO call on
 * Dispatchers.IO inside runBlocking, so the caller's thread waits until the query or write
 * finishes. No state is kept between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderChecklistReloadBufferDataAccess {
    /**
     * Does an insert-or-update by hand: it first queries for rows with the same order number and
     * item id, then chooses update or insert. The passed object is changed, because its id is
     * overwritten when a match exists.
     */
    fun insert(serviceOrderChecklistReloadBuffer: ServiceOrderChecklistReloadBuffer) {

        val db: AppDatabase =
            AppDatabase.getInstance(CacheData.Companion.getInstance().getApplicationContext())
        val serviceOrderChecklistReloadBufferDao = db.serviceOrderChecklistReloadBufferDao()
        runBlocking() {
            // If either the order number or the item id is null, the runBlocking block ends here
            // and nothing is written.
            val getServiceOrderNumber: String =
                serviceOrderChecklistReloadBuffer.service_order_number ?: return@runBlocking null

            val getItemId: String = serviceOrderChecklistReloadBuffer.item_id ?: return@runBlocking null

            val deferredDbValue = async(Dispatchers.IO) {
                serviceOrderChecklistReloadBufferDao.checkValueInDb(
                    getServiceOrderNumber,
                    getItemId
                )
            }

            val dbValue = deferredDbValue.await()
            // An entry for this order and item already exists: update it under its id, otherwise insert.
            if (dbValue.isNotEmpty()) {
                launch(Dispatchers.IO) {
                    // Only the first matching row's id is reused for the update.
                    serviceOrderChecklistReloadBuffer.id = dbValue[0].id
                    serviceOrderChecklistReloadBufferDao.update(serviceOrderChecklistReloadBuffer)
                }
            } else {
                launch(Dispatchers.IO) {

                    serviceOrderChecklistReloadBufferDao.insert(serviceOrderChecklistReloadBuffer)

                }
            }
        }
    }

    fun fetchAll(): List<ServiceOrderChecklistReloadBuffer>? {
        val db: AppDatabase =
            AppDatabase.getInstance(CacheData.Companion.getInstance().getApplicationContext())
        val serviceOrderChecklistReloadBufferDao = db.serviceOrderChecklistReloadBufferDao()
        // Blocks the caller until the IO coroutine returns the DAO's list.
        return runBlocking() {
            async(Dispatchers.IO) {
                serviceOrderChecklistReloadBufferDao.fetchAll()
            }.await()
        }
    }

    fun deleteAll() {
        val db: AppDatabase =
            AppDatabase.getInstance(CacheData.Companion.getInstance().getApplicationContext())
        val serviceOrderChecklistReloadBufferDao = db.serviceOrderChecklistReloadBufferDao()
        // runBlocking waits for the launched child, so the table is cleared by the time deleteAll
        // returns.
        runBlocking() {
            launch(Dispatchers.IO) {
                serviceOrderChecklistReloadBufferDao.deleteAll()
            }
        }
    }

    fun deleteWithServiceOrderNumber(serviceOrderNumber: String?) {
        val db: AppDatabase =
            AppDatabase.getInstance(CacheData.Companion.getInstance().getApplicationContext())
        val serviceOrderChecklistReloadBufferDao = db.serviceOrderChecklistReloadBufferDao()
        // A null order number makes this call a no-op.
        if (serviceOrderNumber != null) {
            runBlocking() {
                launch(Dispatchers.IO) {
                    serviceOrderChecklistReloadBufferDao.deleteWithServiceOrderNumber(
                        serviceOrderNumber
                    )
                }
            }
        }
    }
}
