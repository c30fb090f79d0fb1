/*
 * Launches the DAO's five-argument update on Dispatchers.IO in the caller's scope and returns its
 * Job without waiting for the write.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.updateScheduledStopFieldsAsync(
	dao: ScheduledStopDao,
	attributeData: String,
	scheduleType: String,
	seqNumber: Int,
	scheduleAt: Long,
	stopId: Int
): Job = launch(Dispatchers.IO) {
	// The arguments pass through unchanged and in declaration order, so stopId reaches the DAO
	// last.
	dao.updateScheduledStop(attributeData, scheduleType, seqNumber, scheduleAt, stopId)
}
