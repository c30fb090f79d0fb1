/*
 * Passes the timestamp unchanged to the DAO query and returns its nullable route. The status is
 * lowercased first, so "Active" and "ACTIVE" both arrive as "active".
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute

suspend fun fetchSchedulesRouteByRouteBtwDatesDeferred(multiRouteDao: MultiRouteDao,currentTimestamp:Long,routeStatus:String): MultiRoute? {
    return   multiRouteDao.fetchSchedulesRouteByRouteBtwDates(
        currentTimestamp,
        routeStatus.lowercase()
    )
}
