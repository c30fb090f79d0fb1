/*
 * Calls the DAO insert directly and returns its Long result unchanged, so any exception from the
 * DAO reaches the caller.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute

suspend fun insertMultiRouteDeferred(multiRouteDao: MultiRouteDao,multiRoute:MultiRoute): Long {
    return multiRouteDao.insertMultiRoute(multiRoute)
}
