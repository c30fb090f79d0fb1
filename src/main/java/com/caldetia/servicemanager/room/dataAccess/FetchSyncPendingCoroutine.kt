/*
 * Loads the rows awaiting sync on the IO dispatcher and writes them into the caller's reference
 * cell, suspending until the rows arrive.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchSyncPendingCoroutine(
    serviceOrderCodBufferList: Ref.ObjectRef<List<ServiceOrderCodBuffer>>,
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao,
) {
    // This has the same async-then-await shape as the pending fetch: the caller is suspended, and
    // a failed DAO call throws here before the cell is assigned.
    serviceOrderCodBufferList.element = async(Dispatchers.IO) {
        serviceOrderCodBufferDao.fetchSyncPending()
    }.await()
}
