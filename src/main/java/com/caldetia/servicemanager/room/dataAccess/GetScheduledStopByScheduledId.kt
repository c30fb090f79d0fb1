/*
 * Looks up a scheduled stop by schedule id on the IO dispatcher and returns it through a reference
 * the caller owns, not a return value.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.getScheduledStopByScheduledId(
    scheduledStop: Ref.ObjectRef<ScheduledStop?>,
    scheduledStopDao: ScheduledStopDao,
    scheduleId: Int
) {
    val deferred = async(Dispatchers.IO) { getScheduledStopByScheduledIdDeferred(scheduledStopDao, scheduleId) }
    // element is set only after await returns, so the reference keeps its old value until this
    // function resumes; a null result replaces it.
    scheduledStop.element = deferred.await()
}
