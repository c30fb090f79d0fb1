/*
 * Launches the DAO's attribute-string update for one schedule on Dispatchers.IO in the caller's
 * scope and returns its Job without waiting.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.updateScheduledStopByAttributeAsync(
	dao: ScheduledStopDao,
	attributeData: String,
	scheduleId: String
): Job = launch(Dispatchers.IO) {
	// attributeData goes first and scheduleId second; swapping these two Strings would still
	// compile.
	dao.updateScheduledStop(attributeData, scheduleId)
}
