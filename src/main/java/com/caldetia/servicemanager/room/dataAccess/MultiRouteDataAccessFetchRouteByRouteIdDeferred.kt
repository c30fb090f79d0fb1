package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetch a particular multi route from Room database
 * @param multiRouteDao : Multi Route Dao object
 * @param routeId : routeId of the route to be fetched
 */
suspend fun fetchRouteByRouteIdDeferred(
    multiRouteDao: MultiRouteDao,
    routeId: String
): MultiRoute? {
    return coroutineScope {
        // The lookup runs on Dispatchers.IO while the caller suspends; any query error is rethrown
        // by await.
        val deferredMultiRoute = async(Dispatchers.IO) {
            multiRouteDao.fetchRouteByRouteId(routeId)
        }
        deferredMultiRoute.await()
    }
}
