/*
 * Fetches scheduled stops ordered by sequence, running the DAO query on the IO dispatcher while
 * the caller suspends until it finishes.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun ScheduledStopDataAccess.getScheduledStopsOrderBySeq(scheduledStopDao: ScheduledStopDao, sortAscending: Boolean): List<ScheduledStop> {
    var list: List<ScheduledStop> = emptyList()
    coroutineScope {
        // Query runs on the IO dispatcher; the result is stored once it completes
        val defered = async(Dispatchers.IO) {
            scheduledStopDao.getScheduledStopsOrderBySeq(sortAscending)
        }
        // If the query throws, await rethrows through coroutineScope, so the empty initial list is
        // never returned.
        list = defered.await()
    }
    return list
}
