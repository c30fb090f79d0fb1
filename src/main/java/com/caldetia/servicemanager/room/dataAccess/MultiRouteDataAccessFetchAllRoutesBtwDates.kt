package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetch All multi-route data from room between 2 dates
 *
 * @param multiRouteList : reference to the list for data to be updated
 * @param multiRouteDao : Route Dao object
 * @param startDayTimestamp : input start date as timestamp
 * @param endDayTimestamp : input end date as timestamp
 */
suspend fun MultiRouteDataAccess.fetchAllRoutesBtwDates(
    multiRouteList: Ref.ObjectRef<ArrayList<MultiRoute>>,
    multiRouteDao: MultiRouteDao,
    startDayTimestamp: Long,
    endDayTimestamp: Long
) {
    coroutineScope {
        // Both timestamps go to the DAO unchanged and in this order, so callers must pass the
        // start before the end.
        val deferredMultiRoutes = async(Dispatchers.IO) {
            multiRouteDao.fetchAllRoutesBtwDates(startDayTimestamp, endDayTimestamp)
        }
        // A failure in the query propagates from await, skipping this write and leaving the old
        // list in place.
        multiRouteList.element = deferredMultiRoutes.await() as ArrayList
    }
}
