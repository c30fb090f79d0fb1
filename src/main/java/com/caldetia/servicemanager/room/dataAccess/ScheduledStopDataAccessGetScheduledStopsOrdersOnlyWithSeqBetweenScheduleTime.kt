/*
 * Fetches scheduled stops by sequence within a schedule time window, running the DAO query on the
 * IO dispatcher while the caller suspends.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * seq_number may be null; it and both dates reach the DAO unchanged, with no range or null checks
 * here.
 */
suspend fun ScheduledStopDataAccess.getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(scheduledStopDao: ScheduledStopDao, sortAscending: Boolean, seq_number: Int?, startDate: Long, endDate: Long): List<ScheduledStop> {
    var list: List<ScheduledStop> = emptyList()
    coroutineScope {
        val defered = async(Dispatchers.IO) {
            scheduledStopDao.getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(sortAscending, seq_number, startDate, endDate)
        }
        list = defered.await()
    }
    return list
}
