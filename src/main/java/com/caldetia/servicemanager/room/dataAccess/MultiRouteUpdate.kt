/*
 * Runs a MultiRoute update on the IO dispatcher and passes the DAO's integer result back through
 * the caller's IntRef.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.updateMultiRoute(returnValue: Ref.IntRef, multiRouteDao: MultiRouteDao, multiRoute: MultiRoute) {
    val deffered = async(Dispatchers.IO) {
        multiRouteDao.updateMultiRoute(multiRoute)
    }

    // Suspends until the update finishes, so returnValue holds the result once this call returns.
    returnValue.element = deffered.await()

}
