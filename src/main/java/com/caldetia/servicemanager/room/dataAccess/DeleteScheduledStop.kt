/*
 * Deletes one scheduled stop by its stop id in a new coroutine on the IO dispatcher, off the
 * caller's thread.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.deleteScheduledStop(
    scheduledStopDao: ScheduledStopDao,
    stopId: Int
) = launch(Dispatchers.IO) { scheduledStopDao.deleteScheduledStop(stopId) }
