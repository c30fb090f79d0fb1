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
        geofenceHelper = GeofenceHelper(CacheData.getInstance())
    }

    override fun doWork(): Result {
        uploadGeoFenceList()
        // Reports success even if the loop stopped on an exception, so WorkManager does not retry
        // this run.
        return Result.success()
    }

    fun uploadGeoFenceList() {
        Log.d("GEO WORKER", "Time " + Calendar.getInstance().timeInMillis)
        try {
            // Removes the head only after addGeoFence returns, so an order whose add throws stays
            // queued for the next run.
            while (geofenceHelper.getGeoFenceListCount() < Utils.GEOFENCE_LIMIT && CacheData.geoFenceOrders.size > 0) {
                val geofenceOrder = CacheData.geoFenceOrders.get(0)
                geofenceHelper.addGeoFence(geofenceOrder.orderId, geofenceOrder.lat, geofenceOrder.lng, geofenceOrder.radius)
                CacheData.geoFenceOrders.removeAt(0)
            }
            geofenceHelper.addGeoFences()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
