/*
 * Returns a Job at once instead of suspending like fetchCodBufferByOrderIdAwait; callers must join
 * it before reading the holder's list.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Loads the order's buffers on the IO dispatcher and stores them in the given ref.
fun CoroutineScope.fetchCodBufferByOrderIdJob(
    serviceOrderCodBufferList : Ref.ObjectRef<List<ServiceOrderCodBuffer>>,
    serviceOrderCodBufferDao : ServiceOrderCodBufferDao,
    orderId : String,
    isSync : Boolean
) = launch(Dispatchers.IO) {
    val job = async(Dispatchers.IO) {
        // isSync is forwarded untouched to the DAO's two-argument overload, which decides how it
        // filters.
        serviceOrderCodBufferDao.fetchCodBufferByOrderId(orderId, isSync)
    }
    // Until this assignment runs, the holder still holds whatever list it had before.
    serviceOrderCodBufferList.element = job.await()
}
