package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// Loads the order's buffers on the IO dispatcher and waits until they are stored in the given ref.
suspend fun CoroutineScope.fetchCodBufferByOrderIdAwait(
    serviceOrderCodBufferList : Ref.ObjectRef<List<ServiceOrderCodBuffer>>,
    serviceOrderCodBufferDao : ServiceOrderCodBufferDao,
    orderId : String
) {
    val job = async(Dispatchers.IO) {
        serviceOrderCodBufferDao.fetchCodBufferByOrderId(orderId)
    }
    // The caller suspends here until the query finishes; await rethrows any failure and the ref
    // keeps its previous value.
    serviceOrderCodBufferList.element = job.await()
}
