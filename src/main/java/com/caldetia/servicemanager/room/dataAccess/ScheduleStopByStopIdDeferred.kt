/*
 * Blocking DAO lookup by stop id that may return null; getScheduleStopByStopId runs it inside
 * async on the IO dispatcher.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop

fun getScheduleStopByStopIdDeferred(scheduledStopDao: ScheduledStopDao, stopId: Int) : ScheduledStop? =
    scheduledStopDao.getScheduleStopByStopId(stopId)
