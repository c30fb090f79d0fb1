/*
 * Returns the sync-pending row count by calling the DAO directly on the caller's thread, with no
 * dispatcher switch or suspension.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao

internal fun fetchSyncPendingCountDeferred(serviceOrderCodBufferDao: ServiceOrderCodBufferDao): Long {
    return serviceOrderCodBufferDao.fetchSyncPendingCount()
}
