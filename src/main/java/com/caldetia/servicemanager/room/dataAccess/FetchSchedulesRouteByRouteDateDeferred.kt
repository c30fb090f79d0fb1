/*
 * Hands the date to the DAO query unchanged and the status lowercased, so callers may pass the
 * status in any letter case.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute

suspend fun fetchSchedulesRouteByRouteDateDeferred(multiRouteDao: MultiRouteDao,routeDate:String,routeStatus:String): MultiRoute? {
    return   multiRouteDao.fetchSchedulesRouteByRouteDate(
        routeDate,
        routeStatus.lowercase()
    )
}
