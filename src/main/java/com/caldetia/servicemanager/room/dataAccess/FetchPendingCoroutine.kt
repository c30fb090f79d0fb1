/*
 * Loads the pending COD buffer rows on the IO dispatcher and stores them in the caller's reference
 * cell, suspending the caller until the load finishes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchPendingCoroutine(
    serviceOrderCodBufferList: Ref.ObjectRef<List<ServiceOrderCodBuffer>>,
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao
) {
    // Calling await right after async moves the DAO call off the caller's thread but gives no
    // concurrency. A DAO failure is rethrown from await, and the cell is left unassigned.
    serviceOrderCodBufferList.element = async(Dispatchers.IO) {
        serviceOrderCodBufferDao.fetchPending()
    }.await()
}
