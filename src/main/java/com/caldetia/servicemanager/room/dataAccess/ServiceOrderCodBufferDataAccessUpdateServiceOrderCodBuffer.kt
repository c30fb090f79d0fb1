/*
 * Runs the DAO update for one buffer row on the IO dispatcher, suspending until its Int result is
 * copied into returnValue.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.updateServiceOrderCodBuffer(
    returnValue: Ref.IntRef,
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao,
    serviceOrderCodBuffer: ServiceOrderCodBuffer
) {
    val operation = async(Dispatchers.IO){
        serviceOrderCodBufferDao.updateServiceOrderCodBuffer(serviceOrderCodBuffer)
    }
    // An exception from the update resurfaces at await, so returnValue is assigned only on
    // success.
    operation.await().also { returnValue.element = it }
}
