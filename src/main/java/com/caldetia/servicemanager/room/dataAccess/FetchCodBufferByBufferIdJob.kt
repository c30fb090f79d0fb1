/*
 * Fills a caller-owned Ref holder with one buffer row read through the DAO, inside a coroutine
 * launched on IO; the holder's element is only set once the returned Job completes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Loads the buffer on the IO dispatcher and stores it in the given ref.
fun CoroutineScope.fetchCodBufferByBufferIdJob(
    serviceOrderCodBufferList : Ref.ObjectRef<ServiceOrderCodBuffer>,
    serviceOrderCodBufferDao : ServiceOrderCodBufferDao,
    bufferId : Int
) = launch(Dispatchers.IO) {
    val job = async(Dispatchers.IO) {
        serviceOrderCodBufferDao.fetchCodBufferByBufferId(bufferId)
    }
    // If the DAO call throws, await rethrows it, the Job fails and the holder keeps its previous
    // element.
    serviceOrderCodBufferList.element = job.await()
}
