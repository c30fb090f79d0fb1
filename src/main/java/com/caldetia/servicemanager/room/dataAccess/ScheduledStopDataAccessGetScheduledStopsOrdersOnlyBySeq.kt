/*
 * Fetches one route's scheduled stops by sequence, handing the sort flag and route_id unchanged to
 * a DAO query run on the IO dispatcher.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun ScheduledStopDataAccess.getScheduledStopsOrdersOnlyBySeq(scheduledStopDao: ScheduledStopDao, sortAscending: Boolean, route_id: String): List<ScheduledStop> {
    var list: List<ScheduledStop> = emptyList()
    coroutineScope {
        val defered = async(Dispatchers.IO) {
            scheduledStopDao.getScheduledStopsOrdersOnlyBySeq(sortAscending, route_id)
        }
        // coroutineScope returns only after this assignment, so list holds the query result when
        // it is returned.
        list = defered.await()
    }
    return list
}
