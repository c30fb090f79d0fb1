/*
 * Forwards sortAscending to the DAO's seq-ordered query and returns its result unchanged on the
 * caller's thread.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao

fun getScheduledStopsOrderBySeqDeferred(scheduledStopDao: ScheduledStopDao, sortAscending: Boolean)
  = scheduledStopDao.getScheduledStopsOrderBySeq(sortAscending)
