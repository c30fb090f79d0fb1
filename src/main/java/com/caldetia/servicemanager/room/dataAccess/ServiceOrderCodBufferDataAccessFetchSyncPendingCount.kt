/*
 * Runs the DAO sync-pending count query on the IO dispatcher, suspending until its result lands in
 * the caller's LongRef.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.fetchSyncPendingCount(
    count: Ref.LongRef,
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao
) {
    val operation = async(Dispatchers.IO){
        serviceOrderCodBufferDao.fetchSyncPendingCount()
    }
    // A failing query rethrows here, leaving count unchanged.
    operation.await().also { count.element = it }
}
