/*
 * Launches the route-based delete on the IO dispatcher and returns the Job so callers can join or
 * cancel it.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Returns at once; the blocking work is in deleteScheduledStopWithRouteIdAction.
 */
fun CoroutineScope.deleteScheduledStopWithRouteId(
    scheduledStopDao: ScheduledStopDao,
    routeId: Int
) = launch(Dispatchers.IO) { deleteScheduledStopWithRouteIdAction(scheduledStopDao, routeId) }
