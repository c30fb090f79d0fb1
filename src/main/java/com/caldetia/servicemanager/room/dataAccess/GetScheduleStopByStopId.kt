/*
 * Fetches a scheduled stop by stop id on the IO dispatcher and hands it back by writing into a
 * reference the caller owns.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.getScheduleStopByStopId(
    scheduledStop: Ref.ObjectRef<ScheduledStop?>,
    scheduledStopDao: ScheduledStopDao,
    stopId: Int
) {
    val deferred = async(Dispatchers.IO) { getScheduleStopByStopIdDeferred(scheduledStopDao, stopId) }
    // The caller suspends here until the lookup finishes; a null result overwrites any earlier
    // value in the reference.
    scheduledStop.element = deferred.await()
}
