/*
 * Hands a whole ScheduledStop entity to the DAO's update on Dispatchers.IO within the caller's
 * scope and returns its Job immediately.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.updateScheduledStopEntityAsync(
	dao: ScheduledStopDao,
	stop: ScheduledStop
): Job = launch(Dispatchers.IO) {
	// If the receiver scope is cancelled before this coroutine starts, the update never runs.
	dao.updateScheduledStop(stop)
}
