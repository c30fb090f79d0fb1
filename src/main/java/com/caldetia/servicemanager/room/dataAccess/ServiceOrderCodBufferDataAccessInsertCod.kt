/*
 * Queues one buffer row insert on the IO dispatcher and returns the Job at once, without waiting
 * for it.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.insertCod(
    serviceOrderCodBufferDao: ServiceOrderCodBufferDao,
    serviceOrderCodBuffer: ServiceOrderCodBuffer
) = launch(context = Dispatchers.IO){
    // Join that Job when later reads must see this row.
    serviceOrderCodBufferDao.insertCod(serviceOrderCodBuffer)
}
