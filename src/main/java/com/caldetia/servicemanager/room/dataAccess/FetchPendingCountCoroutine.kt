/*
 * Suspends until the pending row count is read on the IO dispatcher, then writes it into the
 * caller's LongRef.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchPendingCountCoroutine(
    count: Ref.LongRef,
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao
) {
    // The cell is assigned only after await returns, so the caller can read it as soon as this
    // function returns.
    count.element = async(Dispatchers.IO) {
        serviceOrderCodBufferDao.fetchPendingCount()
    }.await()

}
