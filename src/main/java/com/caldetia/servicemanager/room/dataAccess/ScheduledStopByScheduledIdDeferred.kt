/*
 * Blocking lookup by schedule id; its return type is inferred from the DAO method.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao

fun getScheduledStopByScheduledIdDeferred(scheduledStopDao: ScheduledStopDao, scheduleId: Int) =
    scheduledStopDao.getScheduleStopByScheduledId(scheduleId)
