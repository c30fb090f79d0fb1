/*
 * Fetches one route for a date string and a status on the IO dispatcher. It then writes the route,
 * or null, into the caller's ref.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.fetchSchedulesRouteByRouteDate(
    multiRoute:Ref.ObjectRef<MultiRoute?>,
    multiRouteDao : MultiRouteDao,
    routeDate:String,
    routeStatus:String
){
    val  result= async(Dispatchers.IO) { fetchSchedulesRouteByRouteDateDeferred(multiRouteDao,routeDate,routeStatus)}
    // This assignment runs only after await returns, so a failed query leaves the ref unchanged.
    multiRoute.element = result.await()
}
