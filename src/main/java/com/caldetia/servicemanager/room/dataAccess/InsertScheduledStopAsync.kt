/*
 * Launches the insert of one ScheduledStop on Dispatchers.IO in the caller's scope and returns its
 * Job at once.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Join the returned Job to wait for the write to finish.
 */
internal fun CoroutineScope.insertScheduledStopAsync(
	dao: ScheduledStopDao,
	stop: ScheduledStop
): Job = launch(Dispatchers.IO) {
	dao.insertScheduledStop(stop)
}
