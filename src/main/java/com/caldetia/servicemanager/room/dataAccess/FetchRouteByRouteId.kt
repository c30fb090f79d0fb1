/*
 * Looks up one route by its id on the IO dispatcher. It suspends until the lookup finishes, then
 * stores the result in the caller's ref so the caller can read it afterwards.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.fetchRouteByRouteId(
multiRoute : Ref.ObjectRef<MultiRoute?>,
multiRouteDao: MultiRouteDao,
routeId : String){
    val  result= async(Dispatchers.IO) { fetchRouteByRouteIdDeferred(multiRouteDao,routeId)}
    multiRoute.element = result.await()
}
