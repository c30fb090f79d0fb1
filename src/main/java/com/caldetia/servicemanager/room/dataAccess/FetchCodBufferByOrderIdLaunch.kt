/*
 * Starts a background load of the COD buffer rows for one order id and writes the result into a
 * reference cell owned by the caller, instead of returning it.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.fetchCodBufferByOrderIdLaunch(
    serviceOrderCodBufferList: Ref.ObjectRef<List<ServiceOrderCodBuffer>>,
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao,
    orderId: String
): Job {
    // The Job is returned without waiting, so the caller must join it before reading the list;
    // until then the cell keeps its earlier value.
    return launch(Dispatchers.IO) {
        serviceOrderCodBufferList.element = serviceOrderCodBufferDao.fetchCodBufferByOrderId(orderId)
    }
}
