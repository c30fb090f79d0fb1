/*
 * Runs the DAO delete by route id synchronously on the caller's thread;
 * deleteScheduledStopWithRouteId wraps it in an IO coroutine.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao

fun deleteScheduledStopWithRouteIdAction(scheduledStopDao: ScheduledStopDao, routeId: Int) {
    scheduledStopDao.deleteScheduledStopWithRouteId(routeId)
}
