/*
 * Runs as a WorkManager job that moves orders from the shared CacheData.geoFenceOrders list into
 * GeofenceHelper while the helper's count stays below Utils.GEOFENCE_LIMIT, then calls
 * addGeoFences once. Orders left over when the limit is reached stay in the list. The job returns
 * success even when adding throws, because every exception is printed and swallowed.
 */
package com.caldetia.servicemanager.worker

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.GeofenceHelper
import com.caldetia.servicemanager.Utils

import java.util.Calendar

class GeoFenceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    var cacheData: CacheData
    var geofenceHelper: GeofenceHelper

    init {
        cacheData = CacheData.getInstance()
        // The helper is given the same CacheData singleton that the cacheData field holds.
        geofenceHelper = GeofenceHelper(CacheData.getInstance())
    }

    override fun doWork(): Result {
        uploadGeoFenceList()
        return Result.success()
    }

    fun uploadGeoFenceList() {
        Log.d("GEO WORKER", "Time " + Calendar.getInstance().timeInMillis)
        try {
            // Removes the head after each add attempt, so an order whose add throws is logged and
            // dropped rather than holding back the rest of the queue.
            while (geofenceHelper.getGeoFenceListCount() < Utils.GEOFENCE_LIMIT && CacheData.geoFenceOrders.size > 0) {
                val geofenceOrder = CacheData.geoFenceOrders.get(0)
                try {
                    geofenceHelper.addGeoFence(geofenceOrder.orderId, geofenceOrder.lat, geofenceOrder.lng, geofenceOrder.radius)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                CacheData.geoFenceOrders.removeAt(0)
            }
            geofenceHelper.addGeoFences()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
