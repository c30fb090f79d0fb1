/*
 * Inserts one route on the IO dispatcher and, once the insert returns, writes its Long result into
 * the caller's LongRef. A failure is rethrown before that write, leaving the ref untouched.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.entity.MultiRoute
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.insertMultiRoute(
    insertedId:Ref.LongRef,
    multiRouteDao : MultiRouteDao,
    multiRoute:MultiRoute){
    val  result= async(Dispatchers.IO) { insertMultiRouteDeferred(multiRouteDao,multiRoute)}
    insertedId.element = result.await()
}
