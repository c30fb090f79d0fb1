/*
 * Fetches the scheduled stops for a route through the DAO's getScheduledStops, running it on the
 * IO dispatcher while the caller suspends.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun ScheduledStopDataAccess.getScheduledStopsWithRouteID(scheduledStopDao: ScheduledStopDao, route_id: String, sortAscending: Boolean): List<ScheduledStop> {
    var list: List<ScheduledStop> = emptyList()
    coroutineScope {
        val defered = async(Dispatchers.IO) {
            // Both arguments reach the DAO unchanged and in the same order, route_id first.
            scheduledStopDao.getScheduledStops(route_id,sortAscending)
        }
        list = defered.await()
    }
    return list
}
