package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetch all the multi routes from Room database
 * @param multiRouteList : reference to the list for data to be updated
 * @param multiRouteDao : Multi Route Dao object
 */
suspend fun MultiRouteDataAccess.fetchAll(
    multiRouteList: Ref.ObjectRef<ArrayList<MultiRoute>>,
    multiRouteDao: MultiRouteDao
) {
    // coroutineScope returns only after the IO query finishes, so the caller always sees the list
    // filled in when this returns.
    coroutineScope {
        val deferredMultiRoutes = async(Dispatchers.IO) {
            multiRouteDao.fetchRoutes()
        }
        // If the query throws, await rethrows before this assignment, so the reference keeps its
        // old list.
        multiRouteList.element = deferredMultiRoutes.await() as ArrayList
    }
}
