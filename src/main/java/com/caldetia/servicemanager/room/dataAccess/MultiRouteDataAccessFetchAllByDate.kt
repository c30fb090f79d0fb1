package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetch all the multi routes of a particular date
 * @param multiRouteList : reference to the list for data to be updated
 * @param multiRouteDao : Multi Route Dao object
 * @param date : day filter as a date string
 */
suspend fun MultiRouteDataAccess.fetchAllByDate(
    multiRouteList: Ref.ObjectRef<ArrayList<MultiRoute>>,
    multiRouteDao: MultiRouteDao,
    date: String
) {
    coroutineScope {
        // The Room query runs on Dispatchers.IO, so the date filter is applied off the calling
        // thread.
        val deferredMultiRoutes = async(Dispatchers.IO) {
            multiRouteDao.fetchRoutesByDate(date)
        }
        // Assigned only after a successful fetch; a failed query leaves the caller's list
        // unchanged.
        multiRouteList.element = deferredMultiRoutes.await() as ArrayList
    }
}
